/*
 * Base for background calls that show a loading indicator on a MainPage, run one request off the
 * UI thread and send its outcome back on the UI thread. doInBackground stores the first argument
 * and hands it to the subclass method, returning any thrown exception as the result. onPostExecute
 * then sorts that result into connection alerts, error handling, a login-and-retry flow or
 * doOnSuccess. Subclasses implement the one-argument doInBackground and doOnSuccess, and may
 * override handleErrorMessage to take over ErrorException replies.
 */
package com.gt.yahoo.auctions.task;

import android.os.AsyncTask;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.page.MainPage;
import com.gt.yahoo.auctions.page.NewLoginPage;
import com.gt.yahoo.auctions.pojo.Account;

/**
 * 基础异步Task类
 *
 * @param <Params>   传入参数类型 
 * @param <Progress> 进度条类型 
 * @param <Result>   返回值类型 
 */
@SuppressWarnings("unchecked")
public abstract class AuctionAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Object> {

    protected MainPage mainPage;

    private boolean isShowLoading = true;

    /**
     * Kept from the last run so that the retry after a successful login can call the subclass
     * again with the same argument.
     */
    private Params lastParams;
   
    public AuctionAsyncTask(MainPage mainPage) {
        this.mainPage = mainPage;
        this.isShowLoading = true;
    }

    public AuctionAsyncTask(MainPage mainPage, boolean isShowLoading) {
    	this.mainPage = mainPage;
		this.isShowLoading = isShowLoading;
    }
    
    // 执行前准备 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowLoading) {
        	mainPage.showLoading();
        }
    }
  
	// 实现异步方法逻辑，失败时返回异常
	@Override
	protected Object doInBackground(Params... arrayOfParams) {
		// Cleared first so that a call with no arguments passes null rather than a value from an
		// earlier run.
		lastParams = null;
		if (arrayOfParams != null && arrayOfParams.length > 0) {
			lastParams = arrayOfParams[0];
		}

		try {
			// The outer task's result type is Object so that an exception can be returned in place
			// of a Result and told apart in onPostExecute.
			return doInBackground(lastParams);
		} catch (Exception e) {
			return e;
		}
	}

    abstract protected Result doInBackground(Params params) 
	    throws ConnectionException, ErrorException;

	// 执行后界面处理
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		try {
			if (object != null) {
				if ((object instanceof ConnectionException)) {
					ConnectionException e = (ConnectionException) object;
					// A code equal to CONNCTION_STEEING_NOT_OPEN picks the not-open alert; any
					// other code, null included, picks the general connection alert.
					Integer code = e.getCode();
					if (ConnectionException.CONNCTION_STEEING_NOT_OPEN
							.equals(code))
						mainPage.showConnectionNotOpenAlert();
					else
						mainPage.showConnectionAlert();
				} else if ((object instanceof ErrorException)) {
					Response error = ((ErrorException) object).getError();
					String errorCode = ((ErrorException) object).getError()
							.getMessage();
					
					// 错误内容处理，true为已处理，false为未处理 
					boolean handled = handleErrorMessage(error);
					// Only when the subclass does not claim the error does the message code choose
					// between login, an empty success and a generic error alert.
					if(!handled) {
						if ("MB_CODE_GENERAL_LOGIN_REQUIRED".equals(errorCode)
								|| "MB_CODE_GENERAL_CRUMB".equals(errorCode)) {
							// Login-required and crumb errors open a login page, and after a
							// successful login the saved argument is replayed in a fresh task.
							NewLoginPage login = new NewLoginPage(mainPage);
							login.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {
	
								@Override
								public void onLoginSuccess(Account account) {
									// Replays the call off the UI thread with the params saved from
									// the first run. Any failure here is dropped without an alert.
									new AsyncTask<Void, Void, Object>() {
										@Override
										protected Object doInBackground(Void... none) {
											try {
												return AuctionAsyncTask.this.doInBackground(lastParams);
											} catch (Exception e) {
												return e;
											}
										}

										@Override
										protected void onPostExecute(Object result) {
											try {
												if (!(result instanceof Exception)) {
													doOnSuccess((Result) result);
													// After the replayed call succeeds, the notification
													// poller is started as well.
													NotificationTask.startTask(mainPage.getApplication());
												}
											} catch (Exception e) {
											}
										}
									}.execute();
								}
							});
							login.show(null);
						} else if ("MB_CODE_GENERAL_GET_NO_DATA"
								.equals(errorCode)) {
							// A no-data reply is treated as success with a null result, so
							// doOnSuccess must accept null.
							doOnSuccess(null);
						} else {
							mainPage.showErrorAlert(((ErrorException) object)
									.getError());
						}
					}
				} else if (object instanceof Exception) {
					mainPage.showAlert(((Exception) object).getMessage());
				} else {
					doOnSuccess((Result)object);
				}
			} else {
				// A null result also reaches doOnSuccess as null.
				doOnSuccess((Result)object);
			}
		} catch (Exception e) {
		} finally {
			// Runs on every path, even when the loading view was never shown because isShowLoading
			// was false.
			mainPage.closeLoading();
		}
	}

	abstract protected void doOnSuccess(Result result);
	
	/**
	 * The default claims no error and leaves all handling to onPostExecute; an override returns
	 * true to stop that handling.
	 */
	protected boolean handleErrorMessage(Response error) {
		return false;
	}
}
