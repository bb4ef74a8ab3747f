/*
 * Tracks which topics the logged-in user has read today and asks the server for daily integral
 * rewards: share, read time, read, comment, wallet, and per-topic reads. Every public request is
 * gated on red packets being off, a login and a bound phone. Static flags shared by all calls stop
 * a request type for the rest of the process once the server answers 204. Read records in the
 * local database, looked up through findRecord, decide whether a topic is reported again.
 * recordRead is the entry point for a read; refresh retries a failed wallet report and prunes
 * records.
 */
package com.nornedex.infomation.user.gold;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.user.entity.ReadPOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.utils.TopicDbHelper;

import org.xutils.ex.DbException;

import rx.Subscriber;

import java.util.List;

public class ReadRecordManager {

	/**
	 * Cleared when reportPendingRead gets a 204. recordRead then stops doing anything.
	 */
	public static boolean syncEnabled = true;
	/**
	 * Grows by 2000 ms each time submitRead or reportPendingRead credits a read; after three
	 * credited reads it holds 6000. Nothing in this class resets it.
	 */
	public static long syncBackoffMillis = 0;

	/**
	 * These reward flags start true and are cleared by a 204 from their request;
	 * readTimeRewardEnabled is also cleared by a success. As plain statics they are true again in
	 * a new process.
	 */
	static boolean commentRewardEnabled = true;
	static boolean shareRewardEnabled = true;
	static boolean readRewardEnabled = true;
	/**
	 * Set while a read-time request is pending, so repeated calls do not send a duplicate request.
	 */
	static boolean readTimeInFlight = false;
	static boolean readTimeRewardEnabled = true;
	/**
	 * Guards submitRead against overlapping requests; it is cleared on success, on error and on
	 * completion.
	 */
	static boolean syncInProgress = false;


	/**
	 * Runs only when red packets are off. Retries a wallet report that an earlier reportWalletInfo
	 * failed to deliver, then prunes records off the main thread.
	 */
	public static void refresh(Context context) {
		if (!RedPacketController.isRedPacketEnabled()) {
			if (SettingsPrefs.isNeedReportWalletInfo(context.getApplicationContext())) {
				reportWalletInfo(context, null);

			}
			clearExpiredRecords(context);

		}
	}

    /**
     * On success the callback gets the emitted Integer and the Mine screen is flagged for refresh.
     * A 204 stops further share requests, and a non-API error reaches the callback as code -1 with
     * an empty message.
     */
    public static void fetchShareReward(Context context, final ReadCallback callback) {
		if (!RedPacketController.isRedPacketEnabled() && shareRewardEnabled && UserUtils.isLogin() && UserUtils.hasPhone()) {

			CommunityApi.getDailyShareIntegral(AuthManager.getInstance().getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							// Assumes each emitted value is an Integer; any other type fails the
							// cast.
							handleResult((Integer) o);
						}

						public void handleResult(Integer result) {
							if (callback != null)
								callback.onSuccess(true, result);

							MineFragment.needsRefresh = true;
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								if (apiException.getCode() == 204) {
									shareRewardEnabled = false;
								}
								if (callback != null) {
									callback.onFailure(apiException.getCode(), apiException.getMessage());
								}
							} else {
								if (callback != null) {
									callback.onFailure(-1, "");
								}
							}
						}
					});
		}
	}

	/**
	 * Follows the same flow as fetchShareReward, plus the in-flight guard: a call made while a
	 * request is pending is dropped without calling back.
	 */
	public static void fetchReadTimeReward(Context context, final ReadCallback callback) {
		if(!RedPacketController.isRedPacketEnabled() && readTimeInFlight== false && readTimeRewardEnabled && UserUtils.isLogin() && UserUtils.hasPhone()) {
			readTimeInFlight = true;
			CommunityApi.getDailyReadTimeIntegral(AuthManager.getInstance().getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						public void handleResult(Integer result) {
							readTimeInFlight = false;
							// After one success the read-time request is not sent again in this
							// process.
							readTimeRewardEnabled = false;
							if(callback != null) {
								callback.onSuccess(true,result);
								// Unlike the other reward methods, the refresh flag is set only
								// when a callback was passed.
								MineFragment.needsRefresh = true;
							}
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// Clearing the guard on every error lets a later call retry, unless
							// the code was 204.
							readTimeInFlight = false;
							if(e instanceof ApiException) {
								ApiException apiException = (ApiException)e;
								if(apiException.getCode() == 204) {
									readTimeRewardEnabled = false;
								}
								if(callback != null) {
									callback.onFailure(apiException.getCode(),apiException.getMessage());
								}
							}
							else {
								if(callback !=null) {
									callback.onFailure(-1, "");
								}
							}
						}
					});
		}
	}

	/**
	 * readRewardEnabled is cleared only by a 204, so a success does not stop later calls.
	 */
	public static void fetchReadReward(Context context, final ReadCallback callback) {
		if(!RedPacketController.isRedPacketEnabled() && readRewardEnabled && UserUtils.isLogin() && UserUtils.hasPhone()) {
			CommunityApi.getDailyReadIntegral(UserUtils.getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							if(e instanceof ApiException) {
								ApiException apiException = (ApiException)e;
								if(apiException.getCode() == 204) {
									readRewardEnabled = false;
								}
								if(callback != null) {
									callback.onFailure(apiException.getCode(),apiException.getMessage());
								}
							}
							else {
								if(callback != null) {
									callback.onFailure(-1,"");
								}
							}
						}



						public void handleResult(Integer result) {
							if(callback != null) {
								callback.onSuccess(true,result);

							}
							MineFragment.needsRefresh = true;
						}
					});
		}
	}

	/**
	 * Mirrors fetchReadReward, with commentRewardEnabled as its 204 switch.
	 */
	public static void fetchCommentReward(Context context, final ReadCallback callback) {
		if(!RedPacketController.isRedPacketEnabled() && commentRewardEnabled && UserUtils.isLogin() && UserUtils.hasPhone()) {
			CommunityApi.getDailyCommentIntegral(UserUtils.getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							if(e instanceof ApiException) {
								ApiException apiException = (ApiException)e;
								if(apiException.getCode() == 204) {
									commentRewardEnabled = false;
								}
								if(callback != null) {
									callback.onFailure(apiException.getCode(),apiException.getMessage());
								}
							}
							else {
								if(callback != null) {
									callback.onFailure(-1,"");
								}
							}
						}



						public void handleResult(Integer result) {
							if(callback != null) {
								callback.onSuccess(true,result);

							}
							MineFragment.needsRefresh = true;
						}
					});
		}
	}

    /**
     * Keeps the persisted need-report flag in step with the outcome; refresh reads that flag to
     * decide whether to retry.
     */
    public static void reportWalletInfo(final Context context, final ReadCallback callback) {
		if (!RedPacketController.isRedPacketEnabled() && UserUtils.isLogin() && UserUtils.hasPhone()) {

			CommunityApi.getWalletInfo(UserUtils.getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								// A 204 clears the retry flag. Any other failure, API or not, sets
								// it, so the next refresh tries again.
								if (apiException.getCode() == 204) {
									SettingsPrefs.setNeedReportWalletInfo(context.getApplicationContext(), false);
								}
								else {
									SettingsPrefs.setNeedReportWalletInfo(context.getApplicationContext(), true);
								}

								if (callback != null) {
									callback.onFailure(apiException.getCode(), apiException.getMessage());
								}
							} else {
								SettingsPrefs.setNeedReportWalletInfo(context.getApplicationContext(), true);
								if (callback != null) {
									callback.onFailure(-1, "");
								}
							}
						}


						public void handleResult(Integer integer) {
							if (callback != null) {
								callback.onSuccess(true, integer);
							}
							SettingsPrefs.setNeedReportWalletInfo(context.getApplicationContext(), false);

							MineFragment.needsRefresh = true;
						}
					});
		}
	}

	/**
	 * recordRead calls this while the persisted need-report-new-read flag is set. The in-progress
	 * check returns without calling back, so at most one request runs at a time.
	 */
	public static void submitRead(final Context context, final String topicId, final ReadCallback callback) {
		if (!RedPacketController.isRedPacketEnabled() && UserUtils.isLogin() && UserUtils.hasPhone()) {
			if (syncInProgress) {
				return;
			}
			syncInProgress = true;
			CommunityApi.getWalletReadIntegral(AuthManager.getInstance().getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						@Override
						public void onCompleted() {
							syncInProgress = false;
						}

						@Override
						public void onError(Throwable e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								// A 204 clears the flag, so recordRead returns to the
								// pending-record path. Other errors keep it set, so the next read
								// retries here.
								if (apiException.getCode() == 204) {
									SettingsPrefs.setNeedReportNewRead(context.getApplicationContext(), false);
								} else {
									SettingsPrefs.setNeedReportNewRead(context.getApplicationContext(), true);
								}
								if (callback != null) {
									callback.onFailure(apiException.getCode(), apiException.getMessage());
								}
							} else {
								if (callback != null) {
									callback.onFailure(-1, "");
								}
								SettingsPrefs.setNeedReportNewRead(context.getApplicationContext(), true);
							}
							syncInProgress = false;
						}


						public void handleResult(Integer result) {
							// A status-1 record is written only if none exists for this topic
							// today. After that, recordRead skips the topic until today's range
							// moves on.
							ReadPOJO pojo = findRecord(topicId);
							if (pojo == null) {
								pojo = new ReadPOJO();
								pojo.setTime(System.currentTimeMillis());
								pojo.setTopicId(topicId);
								pojo.setStatus(1);

								try {
									// A failed save is only logged; the callback and flag updates
									// below still run.
									TopicDbHelper.dbManager.saveOrUpdate(pojo);
								} catch (DbException e) {
									e.printStackTrace();
								}
                            }

							syncBackoffMillis += 2000L;

							if (callback != null) {
								callback.onSuccess(true, result);

							}
							SettingsPrefs.setNeedReportNewRead(context.getApplicationContext(), false);
							syncInProgress = false;
							MineFragment.needsRefresh = true;
						}
					});
		}
	}

	/**
	 * Reports one pending read stored by recordRead and settles its record: status 1 on credit,
	 * deleted on any error except 204.
	 */
	public static void reportPendingRead(Context context, final String topicId, final ReadCallback callback) {
		if (!RedPacketController.isRedPacketEnabled() && UserUtils.isLogin() && UserUtils.hasPhone()) {
			CommunityApi.getDailyUsualReadIntegral(AuthManager.getInstance().getAuthInfo().getUser().uid)
					.subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							handleResult((Integer) o);
						}

						public void handleResult(Integer result) {

							// A result of 0 or less leaves the record at status 0 with no
							// callback. Today's status-0 records are among those
							// clearExpiredRecords deletes.
							if (result > 0 && topicId != null) {
								ReadPOJO pojo = findRecord(topicId);
								if (pojo != null) {
									pojo.setStatus(1);

									try {
										TopicDbHelper.dbManager.saveOrUpdate(pojo);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}

								syncBackoffMillis += 2000L;
								if (callback != null) {
									// Passes false as the first argument, where the other methods
									// pass true.
									callback.onSuccess(false, result);

								}

								MineFragment.needsRefresh = true;
							}
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								if (apiException.getCode() == 204) {
									// The record is kept here, and recordRead stops for the rest
									// of the process.
									syncEnabled = false;
								}
								else {
									// Deleting today's record lets the next recordRead for this
									// topic store and report it again.
									ReadPOJO pojo = findRecord(topicId);
									if (pojo != null) {
										try {
											TopicDbHelper.dbManager.delete(pojo);
										} catch (DbException e1) {
											e1.printStackTrace();
										}
									}
								}
								if (callback != null) {
									callback.onFailure(apiException.getCode(), apiException.getMessage());
								}
							}
							else {
								if (callback != null) {
									callback.onFailure(-1, "");
								}

								// Non-API failures also delete the record, so the topic can be
								// retried.
								ReadPOJO pojo = findRecord(topicId);
								if (pojo != null) {
									try {
										TopicDbHelper.dbManager.delete(pojo);
									} catch (DbException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Entry point for a topic being read. A null or empty topicId is ignored.
	 */
	public static void recordRead(Context context, final String topicId, final ReadCallback callback) {
		if (!RedPacketController.isRedPacketEnabled() && syncEnabled && UserUtils.isLogin() && !TextUtils.isEmpty(topicId) && UserUtils.hasPhone()) {
			boolean needReportNewRead = SettingsPrefs.isNeedReportNewRead(context);
			// A set flag means an earlier submitRead did not succeed, so the read goes there
			// instead of down the per-topic path.
			if (needReportNewRead) {
				submitRead(context, topicId, callback);
			} else {
				// Store a pending record first, then report it
				try {
					ReadPOJO pojo = findRecord(topicId);
					// Only a topic with no record today is stored and reported, so reopening it
					// the same day sends nothing. If the save throws, reportPendingRead is
					// skipped.
					if (pojo == null) {
						pojo = new ReadPOJO();
						pojo.setTime(System.currentTimeMillis());
						pojo.setTopicId(topicId);
						pojo.setStatus(0);
						TopicDbHelper.dbManager.saveOrUpdate(pojo);
						reportPendingRead(context, topicId, callback);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first record for the topic whose time lies in today's range, both ends
	 * inclusive. Returns null when none exists or the query throws.
	 */
	static ReadPOJO findRecord(String topicId) {
		long[] dayRange = ReadTimeUtil.getDayRange();
		ReadPOJO pojo = null;
		try {
			pojo = TopicDbHelper.dbManager.selector(ReadPOJO.class).where("topicId", "=", topicId)
					.and("time", ">=", dayRange[0])
					.and("time", "<=", dayRange[1])
					.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}

		return pojo;
	}

	/**
	 * Returns today's records still at status 0, or null if the query fails.
	 */
	static List<ReadPOJO> findUnsyncedRecords() {
		long[] dayRange = ReadTimeUtil.getDayRange();
		List<ReadPOJO> records = null;
		try {
			records = TopicDbHelper.dbManager.selector(ReadPOJO.class).where("time", ">=", dayRange[0])
					.and("time", "<=", dayRange[1])
					.and("status", "=", 0)
					.findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}

		return records;
	}

	/**
	 * Returns records older than ReadTimeUtil.getExpireTime(), using strict less-than, or null on
	 * failure.
	 */
	static List<ReadPOJO> findExpiredRecords() {
		long time = ReadTimeUtil.getExpireTime();
		List<ReadPOJO> pojos = null;
		try {
			pojos = TopicDbHelper.dbManager.selector(ReadPOJO.class).where("time", "<", time).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return pojos;
	}

	static void clearExpiredRecords(Context context) {
		// Runs on a new thread so the deletes stay off the caller's thread. The two passes are
		// independent, and a failure in one is logged without stopping the other.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Dropping today's pending status-0 records lets recordRead store and report those
				// topics afresh.
				List<ReadPOJO> unsyncedRecords = findUnsyncedRecords();
				if (unsyncedRecords != null && unsyncedRecords.size() > 0) {
					try {
						TopicDbHelper.dbManager.delete(unsyncedRecords);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				List<ReadPOJO> expiredRecords = findExpiredRecords();
				if (expiredRecords != null && expiredRecords.size() > 0) {
					try {
						TopicDbHelper.dbManager.delete(expiredRecords);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
