/*
 * Lets a logged-in user set a new password: the OK button checks the two fields, posts the new key
 * with the login number to the server on a worker thread, and shows the server's reply in a
 * dialog. Dialogs are raised through runOnUiThread because the HTTP call runs off the main thread.
 * Accepting the reply dialog closes the activity, while a failed request leaves it open for
 * another try.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ChgkeyActivity extends Activity {
    MyApplication myApp;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chgkey);

        StrictMode.ThreadPolicy policy;

        // On API 14 and above, permitAll lifts the StrictMode thread checks for the calling
        // thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("修改密码");

        myApp = (MyApplication) getApplication();

        final EditText editTextKey1 = (EditText) this
                .findViewById(R.id.editTextKey1);
        final EditText editTextKey2 = (EditText) this
                .findViewById(R.id.editTextKey2);

        Button buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strKey1 = editTextKey1.getText().toString();
                String strKey2 = editTextKey2.getText().toString();

                // Checks run in order: empty new key, empty confirmation, then mismatch; the first
                // that fails shows its dialog and stops, so "abc" and "abd" reach the third check.
                if (strKey1.equals("")) {
                    new XksoftAlertDialog(ChgkeyActivity.this).builder()
                            .setTitle("提示").setMsg("新密码不能为空!")
                            .setPositiveButton("确定", null).show();
                } else if (strKey2.equals("")) {
                    new XksoftAlertDialog(ChgkeyActivity.this).builder()
                            .setTitle("提示").setMsg("确认密码不能为空!")
                            .setPositiveButton("确定", null).show();
                } else if (!strKey1.equals(strKey2)) {
                    new XksoftAlertDialog(ChgkeyActivity.this).builder()
                            .setTitle("提示").setMsg("新密码与确认密码不一致！")
                            .setPositiveButton("确定", null).show();
                } else {

                    // Sends three form fields; loginrb is always "3" and loginbh is the current
                    // login number.
                    BasicNameValuePair pairKey = new BasicNameValuePair(
                            "loginkey", strKey1);
                    BasicNameValuePair pairBh = new BasicNameValuePair(
                            "loginbh", myApp.getLoginBh());
                    BasicNameValuePair pairRb = new BasicNameValuePair(
                            "loginrb", "3");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(pairKey);
                    params.add(pairBh);
                    params.add(pairRb);

                    // The server base address comes from the application, with the action path
                    // appended.
                    String urlstr = myApp.getServerIp()
                            + "/chgkeyAction!MobileChgKey.action";

                    // The request runs on its own thread; params and urlstr are captured by the
                    // anonymous class.
                    new Thread() {
                    public void run() {
                    try {
                        // Form fields are URL-encoded as UTF-8 so non-ASCII passwords survive.
                        HttpEntity entity = new UrlEncodedFormEntity(params,
                                "UTF-8");

                        HttpPost httppost = new HttpPost(urlstr);
                        httppost.setEntity(entity);

                        HttpClient httpclient = new DefaultHttpClient();
                        HttpResponse response = httpclient.execute(httppost);
                        // The body is read as UTF-8 text and shown verbatim as the dialog message,
                        // whatever the HTTP status code.
                        String resultString = EntityUtils.toString(
                                response.getEntity(), "UTF-8");

                        runOnUiThread(new Runnable() {
                        public void run() {
                        XksoftAlertDialog myDialog = new XksoftAlertDialog(ChgkeyActivity.this)
                                .builder();
                        myDialog.setTitle("提示");
                        myDialog.setMsg(resultString);
                        // Only this dialog's OK closes the activity, so the user sees the server
                        // reply first.
                        myDialog.setPositiveButton("确定", new View.OnClickListener() {
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        myDialog.show();
                        }
                        });

                    } catch (Exception e) {
                        // Any exception from encoding, the network or reading the body lands here;
                        // the dialog's button has a null listener, so the activity stays open.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                        public void run() {
                        new XksoftAlertDialog(ChgkeyActivity.this).builder()
                                .setTitle("提示").setMsg("修改密码时出现错误\r\n请重试！")
                                .setPositiveButton("确定", null).show();
                        }
                        });
                    }
                    }
                    }.start();

                }
            }
        });
    }

}
