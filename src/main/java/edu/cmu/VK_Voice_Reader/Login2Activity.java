/*
 * Launch activity that routes the user. When vk.checkToken(this) is true it opens MainActivity at
 * once. Otherwise it starts AuthActivity for a result and waits in onActivityResult.
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Login2Activity extends Activity {
    // request code
    final int sRequestCode = 1;
    VK vk;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        vk = new VK();
        //проверяем есть ли access_token
        if (vk.checkToken(this)) {
            Log.d("myLogs", "LA_onCreate() if");
            // open MainActivity
            startMainActivity();
        } else {
            Log.d("myLogs", "LA_onCreate() else");
            // set access_token by web-form
            startAuthActivity();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("myLogs", "LA_onActivityResult() requestCode=" + requestCode +
                " resultCode= " + resultCode);

        // if we get access_token
        if (requestCode == sRequestCode && resultCode == RESULT_OK) {
            // open MainActivity
            startMainActivity();
            finish();

            // if user press back on webform
        } else if (requestCode == sRequestCode && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps this routing screen out of the back stack, so pressing Back in
        // MainActivity does not return to it.
        finish();
    }

    public void startAuthActivity() {
        startActivityForResult(new Intent(this, AuthActivity.class), sRequestCode);
    }

}
