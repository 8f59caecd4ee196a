/*
 * Shows a password login screen. On creation it runs Login's configuration, database and
 * log-clearing setup, then binds the views. When the login button is pressed, the typed password
 * goes to Login.checkPwd; a match opens HomeActivity and closes this screen. A checkbox switches
 * the password field between masked and plain text.
 */
package com.braroria.vehicle.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.home.HomeActivity;
import com.braroria.vehicle.impls.Login;

public class LoginActivity extends Activity implements View.OnClickListener
{
    private EditText mEdtPwd = null;
	private CheckBox mCkbShowPwd = null;
	private Button mBtnLogin = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// setInit only works through Login with this activity as context and never touches the
		// view fields, so it can run before setView has looked them up.
		setInit();
		setView();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnLogin:
		    // Input that is empty or only whitespace after trimming shows a toast and never
		    // reaches Login.checkPwd. The same trimmed text is what gets checked.
		    if(mEdtPwd.getText().toString().trim().equals("")){
		        MyMsg.toastSC(this, "请输入登录密码");
		    }else{
		        if (Login.checkPwd(mEdtPwd.getText().toString().trim(), this))
	            {
	                startActivity(new Intent(this, HomeActivity.class));
	                // Finishing after starting HomeActivity removes the login screen from the back
	                // stack, so Back from the home screen does not return here.
	                finish();
	            }
	            else
	            {
	                MyMsg.toastSC(this, "登录密码错误");
	            }
		    }
			break;

		default:
			break;
		}
	}
	
	private void setView()
    {
		mEdtPwd = (EditText) findViewById(R.id.edtPwd);
		mCkbShowPwd = (CheckBox) findViewById(R.id.ckbShowPwd);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);

		// The listener is an inner class so it can reach mEdtPwd directly.
		mCkbShowPwd.setOnCheckedChangeListener(new MyCkbOnCheckedChangeListener()); 
		mBtnLogin.setOnClickListener(this);
    }

	/**
	 * 切换密码框的明文/暗码显示
	 */
	private final class MyCkbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if (isChecked) {
				//显示为普通文本
			    mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				
			} else {
				// 显示为暗码形式
			    mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			// 文本框设为选择状态
			CharSequence text = mEdtPwd.getText();
			// Changing the transformation method leaves the text unchanged. This step places the
			// cursor after the last character, so further typing continues at the end.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			
		}
		
	}

	/**
	 * A Login instance is created only for these three calls and is not kept in a field.
	 */
	private void setInit()
	{
		// 初始化配置
        Login mLogin = new Login();
        
        /**
         * 初始化配置文件
         */
        mLogin.initConfig(LoginActivity.this);
        
        /**
         * 初始化数据库
         */
        mLogin.initDatabase(LoginActivity.this);
        
        /**
         * 删除日志
         */
        mLogin.clearLog(LoginActivity.this);
	}

}
