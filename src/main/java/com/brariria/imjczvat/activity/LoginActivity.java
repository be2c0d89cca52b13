/*
 * Shows a login form whose button is enabled only once both fields hold at least six characters,
 * with a clear icon per field that shows while it has text and focus. Tapping login checks that
 * the username looks like an email or phone number, hashes the password and sends both in a GET
 * request. A good reply is parsed into user info, saved, used to start or reconnect the WebSocket
 * client, and the screen closes with RESULT_OK. initView must fill the view fields before
 * initEvent attaches listeners to them.
 */
package com.brariria.imjczvat.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.bean.UserInfoBean;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.Md5;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.UserUtil;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.java_websocket.WebSocket;

public class LoginActivity extends BaseActivity{
    private EditText usernameEt,pwdEt;
    private View delIv,pwdDelIv;
    private View loginTv;

    //检查用户名是否是邮箱或者手机号格式
    private boolean checkedUsername(String username){
        // Either format is accepted; any other text stops the login before a request is made.
        return AppUtil.checkEmail(username) || AppUtil.checkPhone(username);
    }

    /**
     * Uses the view fields set by initView, so onCreate calls it second.
     */
    private void initEvent() {
        loginTv.setOnClickListener(loginClickListener);
        delIv.setOnClickListener(loginClickListener);
        pwdDelIv.setOnClickListener(loginClickListener);

        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    delIv.setVisibility(View.VISIBLE);
                }else {
                    delIv.setVisibility(View.GONE);
                }
                // The same rule is kept in both watchers so the button is right whichever field
                // changed last; s.length()>5 means at least six. Example: a 6-character username
                // with a 5-character password stays disabled until the sixth password character is
                // typed.
                if(pwdEt.getText().length()>=6 && s.length()>5){
                    loginTv.setEnabled(true);
                }else {
                    loginTv.setEnabled(false);
                }
            }
        });

        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the icon; regaining it shows the icon only if the
                // field still has text.
                if(!hasFocus){
                    delIv.setVisibility(View.GONE);
                }else if (usernameEt.getText().length()>0){
                    delIv.setVisibility(View.VISIBLE);
                }
            }
        });
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(pwdEt.getText().length()>=6 && usernameEt.getText().length()>5){
                    loginTv.setEnabled(true);
                }else {
                    loginTv.setEnabled(false);
                }
                if(s.length()>0){
                    pwdDelIv.setVisibility(View.VISIBLE);
                }else {
                    pwdDelIv.setVisibility(View.GONE);
                }
            }
        });
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    pwdDelIv.setVisibility(View.GONE);
                }else if (pwdEt.getText().length()>0){
                    pwdDelIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * One listener serves the login button and both clear icons, dispatching on the view id.
     */
    View.OnClickListener loginClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_login:
                    // Nothing is sent unless the username passes the email or phone check.
                    if(!checkedUsername(usernameEt.getText().toString())){
                        printn("请输入正确的用户名");
                        return;
                    }
                    login();
                    break;
                case R.id.iv_login_del:
                    // Setting empty text fires the watcher, which hides this icon and disables the
                    // login button.
                    usernameEt.setText("");
                    break;
                case R.id.iv_login_pwd_del:
                    pwdEt.setText("");
                    break;
            }
        }
    };

    private void initView(){
        setTitleText("登录");
        usernameEt=(EditText)findViewById(R.id.et_login_username);
        pwdEt=(EditText)findViewById(R.id.et_login_pwd) ;
        delIv=findViewById(R.id.iv_login_del);
        pwdDelIv=findViewById(R.id.iv_login_pwd_del);
        loginTv=findViewById(R.id.tv_login);
    }

    //登录
    private void login(){
        String password=pwdEt.getText().toString();
        try {
            // The typed password is hashed, the hash's UTF-8 bytes are Base64-encoded without line
            // breaks, and that string is hashed again; only this result goes into the request.
            password=Md5.encrypt(Base64.encodeToString(Md5.encrypt(password).getBytes("utf-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both callbacks hide this dialog before anything else.
        showProgressDialog("正在登陆...");
        Map<String,String> params=new HashMap<>();
        params.put("user",usernameEt.getText().toString());
        params.put("pwd",password);
        OkhttpUtil.okHttpGet("/api/login/index", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgressDialog();
                printn("网络连接超时");
            }

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                // An HTML page in the reply is reported as a server error ahead of every other
                // check.
                if(response.contains("<!DOCTYPE html>")){
                    printn("服务器错误");
                    return;
                }
                if(response!=null){
                    if(response.contains("errorMSG")){
                        // Shows the reply text after its first nine characters.
                        printn(response.substring(9));
                    }else if(response.contains("token已失效")){
                        printn("登录信息已失效,请重新登录");
                    }else {
                        // Any other reply is read as user info; if parsing gives null, nothing
                        // more happens and the screen stays open.
                        UserInfoBean userInfoBean=MyGson.GsonToBean(response,UserInfoBean.class);
                        if(userInfoBean!=null){
                            UserUtil.getInstance(getApplication()).saveUser(userInfoBean);
                            printn("登录成功");
                            // A client that has never connected is connected directly; in any
                            // other state reconnection goes through AppUtil.connectionSocket.
                            if(MyWebSocketClient1.getInstance(getApplicationContext()).getReadyState().equals(WebSocket.READYSTATE.NOT_YET_CONNECTED)){
                                Log.i("WebSocket","---初始化WebSocket客户端---");
                                MyWebSocketClient1.getInstance(getApplicationContext()).connect();
                            }else {
                                AppUtil.connectionSocket();
                            }
                            // The result is set before finish so the calling screen receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            // Cleared so the message data is fetched again for the newly logged-in
                            // user.
                            AppStore.isInitMessageData=false;//需要重新获取消息数据
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initEvent();
    }
}
