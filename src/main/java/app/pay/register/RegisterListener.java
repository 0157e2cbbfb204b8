/*
 * Handles the result of an SDK registration call for a RegisterManager. A response counts as
 * success only when data and its result are present and result.success is true. Then the manager
 * is marked registered, the global id is saved and logged, RegisterNotifier is told, and the
 * manager's success hook runs last. Any other response, or an error callback, logs the reason and
 * calls onRegisterFailed.
 */
package app.pay.register;

import app.pay.dialog.ResponseData;
import app.pay.LoginRequest;
import app.core.DeviceInfo;
import app.core.Logger;

public class RegisterListener implements LoginRequest {

    public final RegisterManager manager;

    public RegisterListener(RegisterManager manager) {
        this.manager = manager;
    }

    public void onResponse(ResponseData data) {
        // With null data this reads "fail :null".
        String status = "fail :" + (data != null?data.message:null);
        if (data != null && data.result != null && data.result.success) {
            DeviceInfo.log("TurboSDK", "register sdk success");
            manager.setRegistered(true);
            Logger.logValue(manager.getContext(),"ks_register_success", manager.getRegisterTime());
            RegisterManager.saveGlobalId(data.result.globalId);
            // Logs the id read back through getGlobalId after it was saved.
            Logger.logString(manager.getAppContext(), "ks_global_id", RegisterManager.getGlobalId());
            RegisterNotifier.onRegistered();
            manager.onRegisterSuccess();
        } else {
            DeviceInfo.log("TurboSDK", "register sdk "+status);
            manager.onRegisterFailed();
        }
    }

    @Override
    public void onRegisterError(int errorCode, String errorMsg) {
        DeviceInfo.log("TurboSDK", "register sdk onError errorCode:" + errorCode + "-errorMsg:" + errorMsg);
        manager.onRegisterFailed();
    }
}
