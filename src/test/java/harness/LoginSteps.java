package harness;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.util.StringCodec;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Logs a player in the way the game does: caohua_login, then the SDK's login dialog.
 */
public class LoginSteps {

    /**
     * Creates the account on the test server (with a bound phone, so no binding prompt follows),
     * launches the app if needed, and logs in through the login dialog's account mode with the typed
     * name and password, waiting until JS is told SdkUtil.sdkLogincb.
     */
    public static void logIn(AppTestBase test, String user, String password) {
        AppTestBase.server().addAccount(user, StringCodec.encode(password)).phone = "13800000000";
        if (test.activity == null) {
            test.launch();
        }
        test.js("caohua_login", "");
        Dialog dialog = shown(test, "ch_dialog_change_user");
        if (dialog != null) {
            test.click(test.view(dialog, "ch_dialog_change_user"));
        }
        dialog = shown(test, "ch_dialog_login_edit_user");
        final EditText name = test.view(dialog, "ch_dialog_login_edit_user");
        TextView back = test.view(dialog, "ch_dialog_login_back");
        if ("账号登录".equals(back.getText().toString())) {
            // quick register first asks the server for a name; let it land before switching
            test.waitUntil(() -> name.getText().length() > 0);
            test.click(back);
        }
        name.setText(user);
        ((EditText) test.view(dialog, "ch_dialog_login_edit_pwd")).setText(password);
        test.click(test.view(dialog, "ch_dialog_login_entergame"));
        test.waitForJs("SdkUtil.sdkLogincb(");
    }

    /** The latest shown dialog that holds the view idName, or null. */
    public static Dialog shown(AppTestBase test, String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && test.view(dialogs.get(i), idName) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
