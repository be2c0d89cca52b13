/*
 * Settings screen for new-message alerts: one row opens the system app details page, the other two
 * toggle sound and vibration. Each toggle flips a shared flag in AppStore, stores it in shared
 * preferences and mirrors it in the view's selected state. The notification row's state is re-read
 * in onResume so it matches whatever was changed in system settings.
 */
package com.brariria.imjczvat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

public class NewMessageNotificationActivity extends BaseActivity{
    private View notificationIv,voiceIv,vibrateIv;

    private void initEvent() {
        notificationIv.setOnClickListener(settingClickListener);
        voiceIv.setOnClickListener(settingClickListener);
        vibrateIv.setOnClickListener(settingClickListener);
    }

    View.OnClickListener settingClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_new_message_notification:
                    Intent mIntent = new Intent();
                    // Opens this app's page in system settings, where notifications are switched
                    // on or off.
                    mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    mIntent.setData(Uri.fromParts("package",getApplication().getPackageName(), null));
                    startActivity(mIntent);
                    break;
                case R.id.iv_new_message_notification_voice:
                    AppStore.isOpenVoice=!AppStore.isOpenVoice;
                    // Stored as 0 when on and 1 when off; whatever reads this key must use the
                    // same inverted values.
                    SharedPreferencesUnit.getInstance(getApplication()).saveInt("voice",AppStore.isOpenVoice?0:1);
                    voiceIv.setSelected(AppStore.isOpenVoice);
                    break;
                case R.id.iv_new_message_notification_vibrate:
                    AppStore.isOpenVibrate=!AppStore.isOpenVibrate;
                    SharedPreferencesUnit.getInstance(getApplication()).saveInt("vibrate",AppStore.isOpenVibrate?0:1);
                    vibrateIv.setSelected(AppStore.isOpenVibrate);
                    break;
            }
        }
    };

    private void initView(){
        setTitleText("新消息通知");
        notificationIv=findViewById(R.id.iv_new_message_notification);
        voiceIv=findViewById(R.id.iv_new_message_notification_voice);
        vibrateIv=findViewById(R.id.iv_new_message_notification_vibrate);
        voiceIv.setSelected(AppStore.isOpenVoice);
        vibrateIv.setSelected(AppStore.isOpenVibrate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_notification);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in initView, so returning from system settings
        // shows the new state.
        notificationIv.setSelected(AppUtil.isOpenNotification(this));
    }
}
