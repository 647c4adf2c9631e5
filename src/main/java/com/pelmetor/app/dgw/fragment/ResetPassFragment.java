/*
 * Runs a reset-password screen. initView builds three rows (phone, verification code, new
 * password) and a confirm button, and two requests are driven from there. Tapping the code button
 * runs getCode: it checks the phone, locks the button through its selected state and, on a 200
 * reply, starts a countdown that shows the remaining seconds and unlocks the button when it ends.
 * The confirm button runs post, which checks all three fields and submits them. A 200 reply shows
 * a success dialog whose button closes the activity. The countdown timer is the one piece of
 * shared state; it is cancelled either when it finishes or in onDestroy.
 */
package com.pelmetor.app.dgw.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

public class ResetPassFragment extends BaseFragment {
	

	private EditText nameET,codeView;
	private TextView codeBtn;
	private EditText passInput;
	/**
	 * Holds a value only while a countdown runs; both onFinish and onDestroy reset it to null.
	 */
	private CountDownTimer countDown;

	private void countDown() {
		// The extra 500 ms makes the first tick read 60500/1000 = 60 after integer division, so
		// the display does not start at 59; ticks then come every second.
		countDown = new CountDownTimer(60500, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left; for example 45300 ms displays "45".
				codeBtn.setText(String.format("%s",millisUntilFinished/1000));

			}

			@Override
			public void onFinish() {
				codeBtn.setText("获取验证码");
				// Clearing the selected state lets the click handler call getCode again.
				codeBtn.setSelected(false);
				countDown.cancel();
				countDown = null;
			}
		};
		countDown.start();

	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending ticks from writing to codeBtn after the fragment is destroyed.
		if (countDown!=null) {
			countDown.cancel();
			countDown = null;

		}
	}
	

	private void getCode(final View view) {
		if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
			Utils.showToast(getContext(), "请输入您的手机号");
			return;
		}
		if (!Utils.checkPhone(nameET.getText().toString().trim())) {
			Utils.showToast(getContext(), "手机号码格式错误");

			return;
		}
		// The selected state works as a lock against repeated requests. Each failure path clears
		// it, while a success keeps it until the countdown finishes.
		view.setSelected(true);
		showLoadImg();
		Map<String, String> maps = new HashMap<>();
		// Only the phone is sent here, in a plain map under "phone", whereas post starts from
		// Constant.makeParam() and uses "telephone".
		maps.put("phone", nameET.getText().toString().trim());
		postRequest("https://www.app-host.example:8080/api/user/getCode", maps, new HttpCallBack<RespObj>() {

			@Override
			public void onfail() {
				view.setSelected(false);
				dismissLoadImg();
				Utils.showToast(getContext(), R.string.server_err);
			}

			@Override
			public void onSuccess(RespObj obj) {
				dismissLoadImg();
				// Only code 200 starts the countdown; any other code shows the server message and
				// unlocks the button.
				if (obj.code == 200) {
					countDown();
				} else {
					view.setSelected(false);
					ViewTool.showDialogFailed(getContext(), obj.message,null);
				}
			}
		});
	}

	@Override
	public void initView(View view, LayoutInflater inflater) {
		initLoadImg(null);

		view.setBackgroundColor(0xffffffff);
		// The status bar is recoloured only on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarCompat.setTranslucent(getActivity().getWindow(), true);
			StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.title_color), true);
		}
		getToolbar().setBackButton(R.mipmap.icon_back_white);
		// Hides the keyboard for all three inputs before finishing, whichever one has focus.
		getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftInput(nameET);
				hideSoftInput(codeView);
				hideSoftInput(passInput);
				getActivity().finish();
			}
		});
		getToolbar().setTitle("找回密码");
		LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
		nameET = ViewTool.addEditView(inflater, root, "请输入手机号", true);

		nameET.setInputType(InputType.TYPE_CLASS_PHONE);

		View[] codeRow = ViewTool.addCodeView(inflater, root, "请输入手机验证码",
				true);
		codeView = (EditText) codeRow[0];
		codeBtn = (TextView) codeRow[1];
		// addCodeView returns the input, the button and an icon. This row hides the icon and shows
		// the button, while the password row below keeps the icon as its show/hide toggle.
		codeRow[2].setVisibility(View.GONE);
		codeBtn.setVisibility(View.VISIBLE);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request or countdown holds the button selected.
				if (!v.isSelected())
					getCode(v);
			}
		});

		codeView.setInputType(InputType.TYPE_CLASS_NUMBER);

		final View[] passRow = ViewTool.addCodeView(inflater, root, "设置密码", true);
		passInput = (EditText) passRow[0];
		passInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_NORMAL);
		// Tag "0" means the password is shown as plain text and "1" means it is masked. It starts
		// at "0" to match the NORMAL input type set just above.
		passRow[2].setTag("0");
		passRow[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (passRow[2].getTag().equals("0")) {
					passRow[2].setTag("1");

					passInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					((ImageView) passRow[2])
							.setImageResource(R.mipmap.icon_eye_close);
				} else {
					passRow[2].setTag("0");
					((ImageView) passRow[2])
							.setImageResource(R.mipmap.icon_eye_open);
					passInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_NORMAL);

				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				passInput.setSelection(passInput.getText().length());

			}
		});
		ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 30));
		ViewTool.addBtnView(inflater, root, "确认").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}
	
	
	private void post() {
		// The checks run in the order phone, format, code, password. The first failure shows a
		// toast and stops. The trimmed values checked here are the same values sent below.
		if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
			Utils.showToast(getContext(), "手机号不能为空");
			return;
		}
		if (!Utils.checkPhone(nameET.getText().toString().trim())) {
			Utils.showToast(getContext(), "手机号码格式错误");
			return;
		}
		if (TextUtils.isEmpty(codeView.getText().toString().trim())) {
			Utils.showToast(getContext(), "手机验证码不能为空");
			return;
		}
		
		if (TextUtils.isEmpty(passInput.getText().toString().trim())) {
			Utils.showToast(getContext(), "密码不能为空");
			return;
		}
		
		showLoadImg();
		Map<String, String> maps = Constant.makeParam();
		maps.put("telephone", nameET.getText().toString().trim());
		maps.put("code", codeView.getText().toString().trim());
		maps.put("newPassword", passInput.getText().toString().trim());
		
		postRequest("https://www.app-host.example:8080/api/user/forgetPassword", maps, new HttpCallBack<RespObj>() {
			@Override
			public void onfail() {
				showError();
			}

			@Override
			public void onSuccess(RespObj obj) {
				dismissLoadImg();
				// On success, the dialog's button closes the activity. On failure, the server
				// message is shown and the form stays filled so the user can retry.
				if (obj.code == 200) {

					ViewTool.showDialogSuccess(getContext(), obj.message,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							getActivity().finish();
						}
					});
				} else {

					ViewTool.showDialogFailed(getContext(), obj.message,null);
				}

			}
		});

	}
	
	

	@Override
	public int layoutId() {
		return R.layout.scrollview;
	}
}
