package com.callebex.sdk.ble.uuid;

import java.util.UUID;

public abstract class BleUuids {

  private static int index = 1;
  private static char[] encodedChars = {};
  private static long key = 4324480601274713215L;
  private static int cursor = 0;

  public static final UUID uuidOne =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 25343,
                  0)
              .intern());

  // Decoded for its side effects only; the result is not kept.
  static {
    UUID.fromString(decodeString(36, (char) 0, 36).intern());
  }

  public static final UUID uuidTwo =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 50258,
                  72)
              .intern());
  public static final UUID uuidThree =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 2004,
                  108)
              .intern());
  public static final UUID uuidFour =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 0,
                  144)
              .intern());
  public static final UUID uuidFive =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 10446,
                  180)
              .intern());
  public static final UUID uuidSix =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 25484,
                  216)
              .intern());
  public static final UUID uuidSeven =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 0,
                  252)
              .intern());

  static {
    UUID.fromString(decodeString(36, (char) 0, 288).intern());
  }

  public static final UUID uuidEight =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 0,
                  324)
              .intern());
  public static final UUID uuidNine =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 0,
                  360)
              .intern());

  static {
    UUID.fromString(decodeString(36, (char) 4141, 396).intern());
    UUID.fromString(decodeString(36, (char) 0, 432).intern());
    UUID.fromString(decodeString(36, (char) 0, 468).intern());
  }

  public static final UUID uuidTen =
      UUID.fromString(
          decodeString(
                  36,
                  (char) 0,
                  504)
              .intern());

  static {
    int i = index + 1;
    cursor = i % 128;
  }

  private static String decodeString(int expectedStringLength, char stringSeed, int arrayOffset) {
    // index and cursor are obfuscator state; an odd start leaves the first char unset.
    int start = index + 63;
    cursor = start % 128;
    char[] decodedString;
    int i;
    if (start % 2 != 0) {
      decodedString = new char[expectedStringLength];
      i = 1;
    } else {
      decodedString = new char[expectedStringLength];
      i = 0;
    }
    while (i < expectedStringLength) {
      int j = cursor + 125;
      index = j % 128;
      decodedString[i] =
          (char) (encodedChars[arrayOffset + i] ^ (char) (key * i) ^ stringSeed);
      ++i;
    }
    int g = cursor + 85;
    index = g % 128;
    return new String(decodedString);
  }
}
