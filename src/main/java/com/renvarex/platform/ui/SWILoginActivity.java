/*
 * Runs the login screen: it fills the account field from saved users, lets the user pick or delete
 * a saved account from a drop-down list, and logs in on a background thread. Saved users come from
 * the SQLite store or, when the store has none, from a user list passed in the intent, which is
 * then written to the store. onClick dispatches the buttons, and the login and forgot-password
 * checks each start a worker thread that posts a result code (1, 0 or -1) to a Handler on the main
 * thread. The ListView adapter reports picks and deletions back through lvUserHandler. The
 * auto-login dialog shares the isAutoLogin flag with a delayed task.
 */
package com.renvarex.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.adapter.ListViewUsersAdapter;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * User login interface
 */
public class SWILoginActivity extends SWIAsynBaseActivity implements
		View.OnClickListener {
	private Button mForgotPwd;
	private Button mEditPwd;
	private Button mBtnRegister;
	private Button mBtnLogin;
	private EditText mAccount;
	private EditText mPwd;
	private CheckBox rememberMe;
	private TextView mLoginState;
	private ImageButton popButton;
	private LinearLayout mBottomLayout;

	private String mAccountVal;
	private String mPwdVal;
	/**
	 * Set when auto-login is armed. The dialog's cancel button clears it, and the 2-second task in
	 * autoLoginDialog checks it before logging in.
	 */
	private Boolean isAutoLogin = false;


	/**
	 * Source of the saved-user list. It is also written on successful login, and in onCreate when
	 * users arrive through the intent.
	 */
	private final SQLiteManager sqLiteManager = new SQLiteManager(SWILoginActivity.this); // User data operation

	private ListView lvUser;
	private ListViewUsersAdapter lvUserAdapter;
	/**
	 * This is the same list object the adapter displays, so deleteUser refills it in place and
	 * notifies the adapter instead of replacing it.
	 */
	private List<User> lvUserData = new ArrayList<User>(); // Local users list
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name through ResourceUtils, so these names
		// must match the packaged resources.
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_login"));

		mForgotPwd = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_forgot_pwd"));
		mForgotPwd.setOnClickListener(this);

		mEditPwd = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_edit_pwd"));
		mEditPwd.setOnClickListener(this);

		mBtnLogin = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_login"));
		mBtnLogin.setOnClickListener(this);

		mBtnRegister = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_register"));
		mBtnRegister.setOnClickListener(this);

		mAccount = (EditText) findViewById(ResourceUtils.getId(this, "swi_account_input_edit"));

		mPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_pwd_input_edit"));
		// Show the password as plain text
		mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		rememberMe = (CheckBox) findViewById(ResourceUtils.getId(this, "swi_user_login_checkbox"));


		mLoginState = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_login_state"));
		mLoginState.requestFocus();
		mBottomLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_bottom_layout"));

		// Stored users are loaded first; the intent's list is only consulted when the store
		// returned none.
		lvUserData.addAll(sqLiteManager.getUserList());

		popButton = (ImageButton) findViewById(ResourceUtils.getId(this, "swi_account_pop_fold_unfold"));
		popButton.setOnClickListener(this);

		// Taken when the store returned no users; otherwise the else branch restores the last
		// remembered account.
		if(lvUserData==null || lvUserData.size()==0){

			Bundle bundle = this.getIntent().getExtras();
			// The extra "list" is a parcelable array list whose first element is itself the list
			// of users. A missing bundle, a missing extra or an empty list all leave userList
			// null.
			ArrayList arraylist = bundle == null ? null : bundle.getParcelableArrayList("list");
			@SuppressWarnings("unchecked")
			List<User> userList = arraylist == null || arraylist.isEmpty() ? null : (List<User>) arraylist.get(0);

			if(userList==null || userList.size()==0){
				// With no users from either source there is nothing to drop down, so the button is
				// hidden.
				popButton.setVisibility(View.GONE);
			} else {
				// Store all the users in the database and local　User object
				lvUserData.addAll(userList);

				// The first received user pre-fills the account field.
				mAccount.setText(userList.get(0).getUserName());
				// Move cursor to the end of the line.
				mAccount.setSelection(userList.get(0).getUserName().length());
				int size = userList.size();
				// Each received user is upserted so that getUserList finds them in the store on
				// later launches.
				for (int i = 0; i < size; i++) {
					User user = userList.get(i);
					// SQLite database operation
					sqLiteManager.updateOrInsert(user);
				}

			}

		} else {
			// Last time, the account logged in.
			lastAccountLogin();
		}

		lvUser = new ListView(this);
		// The field has not been laid out yet in onCreate, so its width may still be 0; onClick
		// sets the width again each time before showing the popup.
		popupWindow = new PopupWindow(lvUser, mAccount.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		lvUser.setCacheColorHint(Color.TRANSPARENT);
		// Set up list split lines
		lvUser.setDivider(new ColorDrawable(Color.LTGRAY));
		lvUser.setDividerHeight(1);
		lvUser.setSelector(ResourceUtils.getColorId(SWILoginActivity.this,
				"swi_transparent"));
		// Set click Popup outside to make it disappear.
		popupWindow.setOutsideTouchable(true);
		// Chang Pop background images.
		Drawable drawable = getResources().getDrawable(
				ResourceUtils.getDrawableId(this, "swi_pop_bg"));
		popupWindow.setBackgroundDrawable(drawable);
		// Popup disappears to set the Icon of popupWindow button
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the arrow icon for every dismissal, including outside touches and the
				// dismiss calls in selectUser and deleteUser.
				popButton.setBackgroundResource(ResourceUtils.getDrawableId(
						SWILoginActivity.this, "swi_l_unfold"));
			}
		});

		// Must run after lvUser is created, since the adapter is attached to it.
		initUsersListView();

	}

	/**
	 * Initial user's list
	 */
	private void initUsersListView() {
		// lvUserHandler is handed to the adapter so that row taps and delete taps come back to
		// this activity as messages.
		lvUserAdapter = new ListViewUsersAdapter(SWILoginActivity.this, lvUserData,
				ResourceUtils.getLayoutId(SWILoginActivity.this, "swi_simple_adapter_item"), lvUserHandler);
		lvUser.setAdapter(lvUserAdapter);
	}

	/**
	 * Select the account information in the listview
	 * @param position
	 * @param user
	 */
	private void selectUser(int position, User user) {

		// Fills both fields from the picked user and then closes the list. A null stored password
		// leaves the password field unchanged.
		mAccount.setText(user.getUserName());
		// Move cursor to the end of the line.
		mAccount.setSelection(user.getUserName().length());

		String userPwd = user.getUserPwd();
		if (userPwd != null) {
			mPwd.setText(userPwd);
			// Move cursor to the end of the line.
			mPwd.setSelection(userPwd.length());
		}

		popupWindow.dismiss();
	}

	/**
	 * Delete the selected user
	 * @param position
	 * @param user
	 */
	private void deleteUser(int position, User user) {
		// Spaces are stripped the same way as in executeLogin, so a field reading " bob" still
		// matches the deleted user "bob" and gets cleared.
		String account = mAccount.getText().toString().replaceAll(" ", "");
		if (user.getUserName().equals(account)) {
			mAccount.setText("");
			mPwd.setText("");
		}

		// Remove the corresponding users from the database
		sqLiteManager.deleteUser(user.getUserName());

		// The list is reloaded from the store rather than edited, so after a delete it matches the
		// stored users.
		lvUserData.clear();
		lvUserData.addAll(sqLiteManager.getUserList());
		lvUserAdapter.notifyDataSetChanged();

		// Deleting the last user closes the popup and hides its button, as onCreate does when no
		// users exist.
		if(lvUserData.size()==0){
			popupWindow.dismiss();
			popButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name, so each branch compares the clicked id against a lookup
		// instead of a constant.
		final int viewId = v.getId();

		if (viewId == ResourceUtils.getId(this, "swi_btn_login")) {

			// login
			executeLogin();

		} else if (viewId == ResourceUtils.getId(this, "swi_btn_register")) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromLoginFirst", false);
			intent.putExtras(bundle);
			intent.setClass(SWILoginActivity.this, SWIRegisterActivity.class);
			startActivity(intent);
			SwiManager.getAppManager().finishAllActivity();

		} else if (viewId == ResourceUtils.getId(this, "swi_btn_forgot_pwd")) {

			// Find the password
			checkMobile();

		} else if (viewId == ResourceUtils.getId(this, "swi_btn_edit_pwd")){

			// Modify password
			Intent intent = new Intent(SWILoginActivity.this, SWIEditPwdActivity.class);
			startActivity(intent);
			SwiManager.getAppManager().finishAllActivity();

		} else if (viewId == ResourceUtils.getId(this, "swi_account_pop_fold_unfold")){

			// Drop down to display all users in the local
			if (popupWindow != null) {
				// The button toggles the popup. When the popup is hidden, it is sized and shown
				// under the account field with the fold icon; when it is showing, it is dismissed
				// and the unfold icon is restored.
				if (!popupWindow.isShowing()) {
					// Set the height and width of Popup
					popupWindow.setWidth(mAccount.getWidth());
					// With fewer than 3 users the height wraps the content, otherwise it reaches down to the bottom layout.
					if(lvUser.getCount()<3){
						popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						// The height is the gap from the account field's bottom edge to the top of
						// the bottom layout. For example, a bottom layout at y=900 and a field at
						// y=300 with height 80 give 900-300-80 = 520 px.
						int bottomLayoutLocationY[] = new int[2];
						int accountLocationY[] = new int[2];
						mBottomLayout.getLocationOnScreen(bottomLayoutLocationY);
						int bottomLayoutY = bottomLayoutLocationY[1];
						mAccount.getLocationOnScreen(accountLocationY);
						int accountY = accountLocationY[1];
						int popupWindowHeight = bottomLayoutY - accountY - mAccount.getHeight();
						popupWindow.setHeight(popupWindowHeight);
					}
					popupWindow.showAsDropDown(mAccount);
					popButton.setBackgroundResource(ResourceUtils.getDrawableId(this, "swi_l_fold"));
				} else if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popButton.setBackgroundResource(ResourceUtils.getDrawableId(this, "swi_l_unfold"));
				}
			}

		}

	}

	/**
	 * Check user information
	 */
	private void executeLogin() {
		// All spaces are removed, not just trimmed, so " a b " becomes "ab". Login only runs when
		// the account passes checkNotEmpty and the password passes checkPassword.
		mAccountVal = mAccount.getText().toString().replaceAll(" ", "");
		mPwdVal = mPwd.getText().toString().replaceAll(" ", "");

		if (checkNotEmpty(mAccountVal,getResources().getString(ResourceUtils.getStringId(this, "swi_username_null")))) {
			if (checkPassword(mPwdVal)) {
				login(mAccountVal, mPwdVal, rememberMe.isChecked());
			}
		}
	}

	/**
	 * Log into the console and handle the returned information.
	 */
	private void login(final String account, final String pwd, final boolean isRememberMe) {
		// Display progress bar
		showProgress("正在登录...");

		// Handler
		final Handler handler = new Handler() {
			// The Handler belongs to the thread that called login, which is the main thread for
			// both callers (onClick and the auto-login task). That lets handleMessage update views
			// and show toasts.
			@Override
			public void handleMessage(Message msg) {
				// Cancel the progress bar
				hideProgress();

				// Code 1 means the server accepted the login, and msg.obj is the returned User.
				if (msg.what == 1) {
					User user = (User) msg.obj;

					// Remember-me saves the name, the password and the autoLogin flag that
					// lastAccountLogin reads on the next launch; leaving it unchecked clears them.
					if (isRememberMe) {

						Context appContext = SwiPlatform.getInstance().getApplicationContext();
						// Unencrypted password
						SPManager.setLoginUser(appContext, "userName", account);
						SPManager.setLoginUser(appContext, "password", pwd);
						SPManager.setLoginUserBoolean(appContext, "autoLogin", true);

					} else {

						SPManager.clearLoginUser(SwiPlatform.getInstance().getApplicationContext());

					}

					// Whether or not remember-me is checked, the swiUserAuth preferences get the
					// account and session id and lose any password. commit writes synchronously,
					// before the platform is notified below.
					SharedPreferences  mSP =  SwiPlatform.getInstance().getApplicationContext().getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mSP.edit();
					edit.putString("userName", account);
					edit.remove("password");
					edit.putString("sessionId", user.getSessionId());
					edit.putString("loginMarkTime", "");
					edit.commit();

					// The user as logged in; the database keeps its name, not its password
					user.setUserName(account);
					// The stored record takes the name and password as typed, with spaces removed,
					// rather than what the server returned.
					user.setUserPwd(pwd);

					// SQLite database operation
					sqLiteManager.updateOrInsert(user);
					// 1001 is the success code that the game's login listener acts on.
					SwiProCallbackListener.onLoginProcess(1001);
					SwiManager.getAppManager().finishAllActivity();
					PlatformInternal.getInstance().LoginComplete();
				} else if (msg.what == 0) {
					// Code 0 means msg.obj is the server's error text, which is appended to the
					// failure toast.
					UIHelper.ToastMessage(SWILoginActivity.this, "登录失败," + msg.obj);
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWILoginActivity.this);
				}
			}
		};

		// The network call runs off the main thread. Its outcome is posted back as one message: 1
		// with the User, 0 with the error text, or -1 with the SwiException.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = PlatformInternal.getInstance().loginVerify(account, pwd);
					Result res = user.getValidate();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = user;                //Return code 1 to display login success.
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();    //Return code 0 to display user information side error.
					}
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Check that the mobile number is bound
	 */
	private void checkMobile() {
		// Spaces are stripped as in login. An empty result shows a toast and sends no request.
		final String account = mAccount.getText().toString().replaceAll(" ",  "");

		if (StringUtils.isEmpty(account)) {
			UIHelper.ToastMessage(this, "请输入帐号");
		} else {
			showProgress("正在通讯...");

			// Handler
			final  Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					hideProgress();

					// Code 1 (bound, msg.obj is the number) and code 0 (any non-OK result) both
					// open the find-password screen. Only code 0 leaves mobNum empty and isBind
					// false.
					if (msg.what == 1 || msg.what == 0) {
						String mobNum = "";
						Boolean isBind = false;
						if (msg.what == 1) {
							mobNum = (String) msg.obj;
							isBind = true;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userName", account);
						bundle.putBoolean("isBind", isBind);
						bundle.putString("mobNum", mobNum);
						intent.putExtras(bundle);
						intent.setClass(SWILoginActivity.this, SWIFindPwdActivity.class);
						startActivity(intent);
						SwiManager.getAppManager().finishAllActivity();
					} else if (msg.what == -1) {
						((SwiException) msg.obj).makeToast(SWILoginActivity.this);
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Result res = PlatformInternal.getInstance().checkMobile( account);
						if (res.OK()) {
							msg.what = 1;
							msg.obj = res.getMobNum();
						} else {
							msg.what = 0;
							msg.obj = "";
						}
					} catch (SwiException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the screen first; 1002 then tells the login listener that the user
		// cancelled.
		super.onBackPressed();
		//When login is canceled, parameter is 1002.
		SwiProCallbackListener.onLoginProcess(1002);
	}

	/**
	 * Fill in the last remembered account and start auto-login when allowed.
	 */
	private void lastAccountLogin() {
		// Reads the values that login saved when remember-me was checked.
		Context appContext=SwiPlatform.getInstance().getApplicationContext();
		// User
		String u_username= SPManager.getLoginUser(appContext, "userName");
		// Password unencrypted
		String u_pwd= SPManager.getLoginUser(appContext, "password");
		//boolean
		Boolean autoLogin=SPManager.getLoginUserBoolean(appContext, "autoLogin");
		// Both name and password must be non-empty to pre-fill the fields. Auto-login also needs
		// the saved autoLogin flag and the caller's canAutoLogin extra set to true, which defaults
		// to false.
		if (!StringUtils.isEmpty(u_username) && !StringUtils.isEmpty(u_pwd)) {

			mAccount.setText(u_username);
			mPwd.setText(u_pwd);


			// Auto-login only if the caller allows it.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null && autoLogin && bundle.getBoolean("canAutoLogin", false)) {
				// The flag is set before the dialog opens, so the delayed task sees it unless
				// cancel clears it first.
				isAutoLogin = true;
				autoLoginDialog();
			}
		}
	}

	/**
	 * Show the auto-login dialog and log in after 2s unless cancelled
	 */
	private void  autoLoginDialog() {
		hideSoftInput(this);
		final Dialog dialog = new Dialog(this, ResourceUtils.getStyleId(this, "payment_dialog_style"));
		dialog.setContentView(ResourceUtils.getLayoutId(this, "swi_user_auto_login_dialog"));
		ImageView loadingImage = (ImageView) dialog.findViewById(ResourceUtils.getId(this, "swi_auto_loading"));
		loadingImage.setImageResource(ResourceUtils.getAnimId(this, "h_loading"));
		// Get ImageView image
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
		Button btnCancel = (Button) dialog.findViewById(ResourceUtils.getId(this, "swi_auto_cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				isAutoLogin = false;
			}

		});
		// The dialog is not cancelable, so back does not close it; only the cancel button or the
		// timer does.
		dialog.setCancelable(false);
		dialog.show();

		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// For example, tapping cancel at 1.5 s sets the flag to false. When this runs at 2
				// s it does nothing, and the filled fields stay for a manual login.
				if(isAutoLogin){
					dialog.dismiss();
					executeLogin();
				}
			}
		};
		handler.postDelayed(runnable, 2000);// 2 seconds later
	}

	/**
	 * Hide Input Method
	 */
	public static void hideSoftInput(Activity activity) {
		// Without a focused view there is no window token to pass, so nothing happens.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * List View event after the recall
	 */
	private Handler lvUserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
						// The adapter puts the row's User in the data bundle under "lvUserData"
						// and the row position in arg1; what selects the action.
						User user = (User) msg.getData().getSerializable("lvUserData");
						switch (msg.what) {
						// Codes 0 and 1 both select the user, code 2 deletes it, and other codes
						// are ignored.
						case 0:
							//Select the account information.
								selectUser(msg.arg1, user);
							break;

						case 1:
							//Select the account information.
								selectUser(msg.arg1, user);
							break;

						case 2:
							//Delete the account information.
								deleteUser(msg.arg1, user);
							break;
						default:
							break;

					}
		}
	};

}
