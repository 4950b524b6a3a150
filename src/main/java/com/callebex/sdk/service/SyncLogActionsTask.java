/*
 * Records one SDK call as a LogAction, then tries to upload the log. It saves a NEW row and reads
 * all rows. When none is already SYNC_IN_PROGRESS, it marks them all in progress and sends them
 * with a SyncLogActionsCallback. So only one upload is in flight at a time, and rows saved
 * meanwhile wait for a later run.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.model.request.ActionsRequest;
import com.callebex.sdk.core.converter.ListConverter;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.dao.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

final class SyncLogActionsTask implements Runnable {

    final CalleBexService service;
    private String method;
    private CalleBexService.UsageSource usage;
    private String inputParams;
    private String result;
    private String notes;
    private boolean success;

    SyncLogActionsTask(CalleBexService service, String method, CalleBexService.UsageSource usage, String inputParams,
                       String result, String notes, boolean success) {
        this.service = service;
        this.method = method;
        this.usage = usage;
        this.inputParams = inputParams;
        this.result = result;
        this.notes = notes;
        this.success = success;
    }

    @Override
    public final void run() {
        try {
            CalleBexService.prepareUsageLogStore(service);
            // keyId stays null when currentKey returns null.
            Long keyId = (CalleBexService.currentKey(service) == null) ? null
                    : CalleBexService.currentKey(service).getOtaId();
            // usage must be non-null; a NullPointerException here is caught below and nothing is
            // saved.
            String usageName = usage.name();
            LogAction newLogAction = new LogAction();
            newLogAction.setSyncState(SyncState.NEW);
            newLogAction.setDate(DateTime.now().toDate());
            newLogAction.setMethod(method);
            newLogAction.setKeyId(keyId);
            newLogAction.setUsage(usageName);
            newLogAction.setInputParams(inputParams);
            newLogAction.setResult(result);
            newLogAction.setNotes(notes);
            newLogAction.setSuccess(success);
            // The row is saved before the read below, so it joins the batch this run may send.
            newLogAction.save();

            CalleBexService.prepareUsageLogStore(service);
            // Every stored row is read, whatever its state.
            List<LogAction> allActions = new Select().from(LogAction.class).execute();
            List<LogAction> actions = new ArrayList<>();
            for (LogAction action : allActions) {
                // A previous sync is still running: nothing is sent this time
                if (action.getSyncState() == SyncState.SYNC_IN_PROGRESS) {
                    // Example: rows A and B are NEW and row C is in progress from an earlier
                    // upload; the loop reaches C, actions becomes null, and A, B and the new row
                    // stay NEW.
                    actions = null;
                    break;
                }
                actions.add(action);
            }

            // actions is null when an upload is running, and empty only if the read returned no
            // rows.
            if (actions != null && !actions.isEmpty()) {
                ActionsRequest request = new ActionsRequest();
                request.setActions(ListConverter.toActions(actions));

                CalleBexService.prepareUsageLogStore(this.service);
                // The rows are marked before the request is sent, so a later run that reads them
                // sends nothing until the callback deletes them.
                LogActionRepository.setSyncState(actions, SyncState.SYNC_IN_PROGRESS);

                CalleBexService.getKeycoreApi(this.service).log(request, new SyncLogActionsCallback(this,
                        actions));
            }
        } catch (Exception e) {
            // No LogAction sync will be done and no crash
        }
    }
}
