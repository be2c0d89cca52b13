/*
 * Password change screen with old, new and confirm fields. Each field shows its clear button only
 * while it is focused and non-empty. The OK button is enabled only while all three fields hold at
 * least six characters. On OK the input is checked again, each password is hashed, and a GET
 * request is sent with the user's token. The reply string then decides which toast to show and
 * whether the screen closes.
 */
package com.brariria.imjczvat.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.Md5;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码界面
 * 
 */
public class ChangePasswordActivity extends BaseActivity {
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText surePwdEt;
	private View delIv;
	private TextView usernameTv;
	private View newDelIv;
	private View sureDelIv;
	private View okTv;

	/**
	 * One shared handler for the three clear buttons and OK, dispatching on the view id.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_change_password_del:
				oldPwdEt.setText("");
				break;
			case R.id.iv_change_password_new_del:
				newPwdEt.setText("");
				break;
			case R.id.iv_change_password_sure_del:
				surePwdEt.setText("");
				break;
			case R.id.tv_change_password_ok:
				// The length rule is repeated here even though the watchers already gate the
				// button. Only the minimum of six characters is checked.
				if (newPwdEt.getText().length() < 6 || surePwdEt.getText().length() < 6 || oldPwdEt.getText().length() < 6) {
					printn("请输入6到20位的密码");
					return;
				}
				// The confirmation is compared as plain text before any hashing.
				if (newPwdEt.getText().toString().equals(surePwdEt.getText().toString())) {
					changePwd();
				} else {
					printn("两次密码输入不一致");
				}
				break;
			}
		}
	};

	/**
	 * 修改密码
	 */
	private void changePwd() {
		Map<String, String> params = new HashMap<>();
		String oldPwdS = oldPwdEt.getText().toString();
		String newPwdS = newPwdEt.getText().toString();
		String surePwdS = surePwdEt.getText().toString();
		try {
			// Every field goes through the same chain: Md5.encrypt, then Base64 of the result's
			// UTF-8 bytes without line breaks, then Md5.encrypt again.
			oldPwdS = Md5.encrypt(Base64.encodeToString(Md5.encrypt(oldPwdS).getBytes("utf-8"), Base64.NO_WRAP));
			newPwdS = Md5.encrypt(Base64.encodeToString(Md5.encrypt(newPwdS).getBytes("utf-8"), Base64.NO_WRAP));
			surePwdS = Md5.encrypt(Base64.encodeToString(Md5.encrypt(surePwdS).getBytes("utf-8"), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The token comes from the logged-in user held in AppStore.
		params.put("token", AppStore.userBean.getAccess_token());
		params.put("old_pwd", oldPwdS);
		params.put("new_pwd", newPwdS);
		params.put("affirm_pwd", surePwdS);

		showProgressDialog();
		OkhttpUtil.okHttpGet("/api/user/forgetPwd", params, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
				hideProgressDialog();
				printn("网络连接出错");
			}

			@Override
			public void onResponse(String response) {
				hideProgressDialog();
				// A reply containing an HTML doctype is shown as a server error page.
				if (response.contains("<!DOCTYPE html>")) {
					printn("服务器错误");
					return;
				}
				if (response != null) {
					// For an error reply the text from the tenth character on is shown. Any reply
					// that matches neither check counts as success and closes the screen.
					if (response.contains("errorMSG")) {
						printn(response.substring(9));
					} else if (response.contains("token已失效")) {
						printn("登录信息已失效,请重新登录");
					} else {
						printn("修改成功");
						finish();
					}
				}
			}
		});

	}

	/**
	 * 初始化点击
	 */
	private void initEvent() {
		delIv.setOnClickListener(actionClickListener);
		newDelIv.setOnClickListener(actionClickListener);
		sureDelIv.setOnClickListener(actionClickListener);
		okTv.setOnClickListener(actionClickListener);
		// Losing focus always hides the clear button. Gaining focus shows it only if the field
		// already has text.
		newPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					newDelIv.setVisibility(View.GONE);
					return;
				}
				if (newPwdEt.getText().length() <= 0) {
					return;
				}
				newDelIv.setVisibility(View.VISIBLE);
			}
		});
		oldPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					delIv.setVisibility(View.GONE);
					return;
				}
				if (oldPwdEt.getText().length() <= 0) {
					return;
				}
				delIv.setVisibility(View.VISIBLE);
			}
		});
		surePwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					sureDelIv.setVisibility(View.GONE);
					return;
				}
				if (surePwdEt.getText().length() <= 0) {
					return;
				}
				sureDelIv.setVisibility(View.VISIBLE);
			}
		});
		oldPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each of the three watchers checks all three lengths, so editing any field
				// updates the OK button. The clear button follows the edited field's own length.
				if (newPwdEt.getText().length() >= 6 && surePwdEt.getText().length() >= 6 && oldPwdEt.getText().length() >= 6) {
					okTv.setEnabled(true);
				} else {
					okTv.setEnabled(false);
				}
				if (editable.length() > 0) {
					delIv.setVisibility(View.VISIBLE);
				} else {
					delIv.setVisibility(View.GONE);
				}

			}
		});

		newPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (newPwdEt.getText().length() >= 6 && surePwdEt.getText().length() >= 6 && oldPwdEt.getText().length() >= 6) {
					okTv.setEnabled(true);
				} else {
					okTv.setEnabled(false);
				}
				if (editable.length() > 0) {
					newDelIv.setVisibility(View.VISIBLE);
				} else {
					newDelIv.setVisibility(View.GONE);
				}
			}
		});

		surePwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (newPwdEt.getText().length() >= 6 && surePwdEt.getText().length() >= 6 && oldPwdEt.getText().length() >= 6) {
					okTv.setEnabled(true);
				} else {
					okTv.setEnabled(false);
				}
				if (editable.length() > 0) {
					sureDelIv.setVisibility(View.VISIBLE);
				} else {
					sureDelIv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setTitleText("修改密码");
		oldPwdEt = (EditText) findViewById(R.id.et_change_password_old_pwd);
		newPwdEt = (EditText) findViewById(R.id.et_change_password_new_pwd);
		surePwdEt = (EditText) findViewById(R.id.et_change_password_sure_pwd);
		delIv = findViewById(R.id.iv_change_password_del);
		usernameTv = (TextView) findViewById(R.id.tv_change_password_username);
		newDelIv = findViewById(R.id.iv_change_password_new_del);
		sureDelIv = findViewById(R.id.iv_change_password_sure_del);
		okTv = findViewById(R.id.tv_change_password_ok);
		// The account name is shown only when a user is stored.
		if (AppStore.userBean != null) {
			usernameTv.setText(AppStore.userBean.getUser_account());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initView, because every lookup, including the title,
		// goes through findViewById.
		setContentView(R.layout.activity_change_password);
		initView();
		initEvent();
	}
}
