/*
 * Checks, adds and removes the logged-in user's YouTube subscription to a channel, answering each
 * request on the main thread. checkSubscribed requires a login, then fetches the user's own
 * channel to detect self-subscription, then runs CheckSubscriptionTask, which tries the cached
 * currentSubscription before querying the server. subscribe and unsubscribe run that check through
 * an inner CheckCallback and then, when needed, start SubscribeTask or UnsubscribeTask on a new
 * thread. Every result passes through a notify method, which delivers only to callbacks still
 * registered in the shared pending set. cancel() empties that set and drops the cache.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.YoutubeSubscriptionApi;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.channel.YoutubeOwnChannelFetcher;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.YoutubeSubscription;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 订阅管理器，负责异步订阅/取消订阅YouTube主播
 */
public class SubscribeManager {

    /**
     * 订阅状态回调接口
     */
    public interface SubscribeCallback {
        void onFailure(boolean isOwnChannel);
        void onSuccess(String channelId);
    }

    /**
     * 检查订阅状态回调接口
     */
    public interface CheckCallback {
        void onResult(boolean isSubscribed);
        void onOwnChannel();

        /** The check could not be made (no own channel, a network error); by default, not subscribed. */
        default void onCheckFailed() {
            onResult(false);
        }
    }

    /**
     * One cached subscription shared by all requests: set by a successful server check or
     * subscribe, cleared by a delete or cancel(). It holds only the latest one, so a check for any
     * other channel falls through to the network.
     */
    private static YoutubeSubscription currentSubscription;
    /**
     * The callbacks of the requests started since the last cancel(). Each is answered once and
     * then removed; cancel() clears them all, so a cancelled request never answers, even after a
     * new one starts.
     */
    private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<>());

    /**
     * 异步查询是否已经关注
     */
    public static void checkSubscribed(final String id, final CheckCallback checkCallback) {
        // Registered before the login check so that even the immediate not-logged-in answer passes
        // notifyCheckResult's pending test.
        pending.add(checkCallback);

        // 0.检查是否登录
        if (!isLoggedIn()) {
            Logger.log("SubscribeManager", "检查是否订阅失败，原因:用户未登录");
            // A missing login is reported as a plain onResult(false), not through onCheckFailed.
            notifyCheckResult(checkCallback, false, false, false);
            return;
        }


        Logger.log("SubscribeManager", "检查是否为登录用户本人频道");
        YoutubeOwnChannelFetcher.fetch(new YoutubeOwnChannelFetcher.OwnChannelCallback() {
            @Override
            public void onSuccess(YoutubeOwnChannelFetcher.OwnChannelResult result) {
                // The task below is started from this fetcher callback and then does the local and
                // network checks on its own new thread.
                String ownChannelId = result.getChannelId();

                // 1. 检查是否是当前用户的频道Id
                if (isSameChannel(id, ownChannelId)) {
                    Logger.log("SubscribeManager", "当前用户channelId与订阅channelId一致，为主播本人");
                    notifyCheckResult(checkCallback, false, true, false);
                    return;
                }

                // 2. 检查是否已经关注过了
                new Thread(new CheckSubscriptionTask(id, checkCallback)).start();
            }

            @Override
            public void onFailure() {
                Logger.log("SubscribeManager", "获取用户channelId失败:");
                // Not learning the own channel id goes to onCheckFailed, which turns into
                // onResult(false) unless the callback overrides it; unsubscribe overrides it to
                // report failure.
                notifyCheckResult(checkCallback, false, false, true);
            }

            @Override
            public void onError(Exception e) {
                Logger.log("SubscribeManager", "获取用户channelId失败:",e);
                notifyCheckResult(checkCallback, false, false, true);
            }
        });
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id paired with a null own-channel id
     * counts as the user's own channel.
     */
    private static boolean isSameChannel(String channelId, String ownChannelId) {
        return TextUtils.equals(channelId, ownChannelId);
    }

    /**
     * True only when the cached subscription's snippet.resourceId.channelId equals id; a null
     * currentSubscription, snippet or resourceId gives false.
     */
    private static boolean isLocalSubscribed(String id) {
        if (currentSubscription == null) {
            return false;
        }

        final YoutubeSubscription.Snippet snippet = currentSubscription.snippet;
        if (snippet == null) {
            return false;
        }

        YoutubeSubscription.ResourceId resourceId = snippet.resourceId;
        if (resourceId == null) {
            return false;
        }

        Logger.log("SubscribeManager", "  - Id: " + (currentSubscription.id));
        Logger.log("SubscribeManager", "  - ChannelId: " + (snippet.channelId));

        Logger.log("SubscribeManager", "  - AuthorChannelId: " + resourceId.channelId);


        Logger.log("SubscribeManager", "\n-------------------------------------------------------------\n");

        return TextUtils.equals(resourceId.channelId, id);
    }

    private static boolean isLoggedIn() {
        return YoutubeAccountManager.getInstance(ScreenRecorderApplication.getAppContext()).isLoggedIn();
    }

    private static class CheckSubscriptionTask implements Runnable {

        private String channelId;
        private CheckCallback callback;

        private CheckSubscriptionTask(String channelId, CheckCallback callback) {
            this.channelId = channelId;
            this.callback = callback;
        }


        /**
         * The cache is tried first, so a channel subscribed or found earlier in this session
         * answers without a query.
         */
        @Override
        public void run() {

            // 本地查询是否订阅
            if (isLocalSubscribed(channelId)) {
                Logger.log("SubscribeManager", "本地检查已经订阅");
                notifyCheckResult(callback, true, false, false);
                return;
            }

            // 网络查询是否订阅
            Logger.log("SubscribeManager", "开始网络检查是否订阅");
            try {
                List<YoutubeSubscription> subscribeList = YoutubeSubscriptionApi.querySubscriptions(channelId);
                // A null list and an empty list both mean not subscribed, and the cache is left as
                // it was.
                if (subscribeList == null || subscribeList.isEmpty()) {
                    Logger.log("SubscribeManager", "检查是否已经订阅成功:false");
                    notifyCheckResult(callback, false, false, false);
                    return;
                }
                Logger.log("SubscribeManager", "检查是否已经订阅成功:true");

                // Only the first returned subscription is cached, and unsubscribe later deletes by
                // its id.
                currentSubscription = subscribeList.get(0);
                notifyCheckResult(callback, true, false, false);
            } catch (Exception e) {
                // Any exception from the query counts as a failed check, which is kept apart from
                // a not-subscribed answer.
                Logger.log("SubscribeManager", "检查是否订阅失败:", e);
                notifyCheckResult(callback, false, false, true);
            }
        }
    }

    /**
     * Callbacks run on the main thread, so callers may touch views. Whether the request was
     * cancelled is read when the callback runs, not when it is queued.
     */
    private static void notifyCheckResult(final CheckCallback callback, final boolean isSubscribed, final boolean isOwnChannel, final boolean failed) {
        BackgroundExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                // remove both tests and consumes the registration, so each registration gets at
                // most one answer; own channel takes precedence over failure, and failure over the
                // subscribed flag.
                if (!pending.remove(callback)) {
                    return;
                }

                if (isOwnChannel) {
                    callback.onOwnChannel();
                    return;
                }
                if (failed) {
                    callback.onCheckFailed();
                    return;
                }
                callback.onResult(isSubscribed);
            }
        });
    }

    /**
     * 异步订阅
     *
     * @param channelId 订阅Youtube Channel Id
     */
    public static void subscribe(final String channelId, final SubscribeCallback callback) {
        // Both this callback and the inner CheckCallback below sit in pending, so cancel()
        // silences whichever stage is running. The inner callback keeps the default onCheckFailed,
        // so a failed status check, like a missing login, still leads on to a subscribe request.
        pending.add(callback);

        // 1. 检查是否已经订阅过了
        checkSubscribed(channelId, new CheckCallback() {
            @Override
            public void onResult(boolean isSubscribed) {
                Logger.log("SubscribeManager", "本地检查该频道订阅状态:" + isSubscribed);
                if (isSubscribed) {
                    // Already subscribed is reported as success, with the same broadcast as a new
                    // subscription.
                    notifySubscribeResult(true, false, channelId, callback);
                    return;
                }

                // 2. 发送订阅请求到服务器
                new Thread(new SubscribeTask(channelId, callback)).start();
            }

            @Override
            public void onOwnChannel() {
                // Self-subscription reaches the caller as onFailure(true).
                notifySubscribeResult(false, true, channelId, callback);
            }
        });
    }

    /**
     * 回传订阅结果
     *
     * @param success true:订阅成功或已经订阅
     * @param isOwnChannel 是否是当前登录用户本人频道
     */
    private static void notifySubscribeResult(final boolean success, final boolean isOwnChannel, final String channelId, final SubscribeCallback callback) {
        // On success, onSuccess runs before a local broadcast "action_subscribe_state_change"
        // carrying state true and the channel id; a cancelled request gets neither callback nor
        // broadcast.
        BackgroundExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(callback)) {
                    Logger.log("SubscribeManager", "被取消");
                    return;
                }

                if (success) {
                    callback.onSuccess(channelId);

                    // 订阅成功后发送广播
                    Context context = ScreenRecorderApplication.getAppContext();
                    Intent intent = new Intent("action_subscribe_state_change");
                    intent.putExtra("extra_subscribe_state",true);
                    intent.putExtra("extra_channel_id",channelId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    return;
                }
                callback.onFailure(isOwnChannel);
            }
        });
    }

    /**
     * Not-subscribed and own-channel outcomes are both reported as success, since there is nothing
     * to delete. A failed status check is reported as a failure.
     */
    public static void unsubscribe(final String channelId, final SubscribeCallback callback) {
        // The inner callback overrides onCheckFailed so an unknown state ends in failure instead
        // of the success path taken by onResult(false).
        pending.add(callback);

        // 1. 检查是否已经订阅过
        checkSubscribed(channelId, new CheckCallback() {
            @Override
            public void onResult(boolean isSubscribed) {
                Logger.log("SubscribeManager", "检查该频道订阅状态:" + isSubscribed);

                if (isSubscribed) {
                    // Relies on checkSubscribed having cached a subscription when it answered
                    // true. currentSubscription is static, though, so another request in between
                    // can clear it: then nothing is deleted and the unsubscribe fails.
                    YoutubeSubscription subscription = currentSubscription;
                    if (subscription == null) {
                        notifyUnsubscribeResult(false, channelId, callback);
                        return;
                    }
                    // Deletion is made by the subscription's id, not by the channel id.
                    new Thread(new UnsubscribeTask(subscription.id, channelId, callback)).start();
                    return;
                }

                notifyUnsubscribeResult(true, channelId, callback);
            }

            // Without this override the default would call onResult(false), and this request would
            // report success.
            @Override
            public void onCheckFailed() {
                notifyUnsubscribeResult(false, channelId, callback);
            }

            @Override
            public void onOwnChannel() {
                notifyUnsubscribeResult(true, channelId, callback);
            }
        });
    }

    // 取消订阅回调
    private static void notifyUnsubscribeResult(final boolean success, final String channelId, final SubscribeCallback callback) {
        // Same delivery as notifySubscribeResult, but the broadcast carries state false and a
        // failure is reported as onFailure(false).
        BackgroundExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(callback)) {
                    Logger.log("SubscribeManager", "被取消");
                    return;
                }

                if (success) {
                    callback.onSuccess(channelId);

                    Context context = ScreenRecorderApplication.getAppContext();
                    Intent intent = new Intent("action_subscribe_state_change");
                    intent.putExtra("extra_subscribe_state",false);
                    intent.putExtra("extra_channel_id",channelId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    return;
                }
                callback.onFailure(false);
            }
        });
    }

    private static class SubscribeTask implements Runnable {
        private String channelId;
        private SubscribeCallback callback;

        private SubscribeTask(String channelId, SubscribeCallback callback) {
            this.channelId = channelId;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                Logger.log("SubscribeManager", "开始订阅请求 " + channelId);
                YoutubeSubscription subscription = YoutubeSubscriptionApi.subscribe(channelId);
                if (subscription != null) {
                    Logger.log("SubscribeManager", "订阅成功");
                    // The new subscription is cached so a later check or unsubscribe for this
                    // channel can skip the server query.
                    currentSubscription = subscription;
                    notifySubscribeResult(true, false, channelId, callback);
                } else {
                    Logger.log("SubscribeManager", "订阅失败");
                    notifySubscribeResult(false, false, channelId, callback);
                }
            } catch (Exception e) {
                // Own-channel errors are recognised only from an exception message that contains
                // both "400" and "own channel"; a null message or any other error is a plain
                // failure.
                final String msg = e.getMessage();
                Logger.log("SubscribeManager", "订阅失败:" + msg);

                // 400且提示own channel：订阅的是自己的频道
                if (msg != null && msg.contains("400") && msg.contains("own channel")) {
                    notifySubscribeResult(false, true, channelId, callback);
                } else {
                    notifySubscribeResult(false, false, channelId, callback);
                }
            }
        }
    }

    private static class UnsubscribeTask implements Runnable {
        private String subscriptionId;
        private String channelId;
        private SubscribeCallback callback;

        private UnsubscribeTask(String subscriptionId, String channelId, SubscribeCallback callback) {
            this.subscriptionId = subscriptionId;
            this.channelId = channelId;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                Logger.log("SubscribeManager", "开始删除订阅 " + subscriptionId);
                // Success means deleteSubscription returned without throwing.
                YoutubeSubscriptionApi.deleteSubscription(subscriptionId);
                Logger.log("SubscribeManager", "删除订阅成功");

                // The cache is cleared whatever channel it held.
                currentSubscription = null;
                notifyUnsubscribeResult(true, channelId, callback);
            } catch (Exception e) {
                Logger.log("SubscribeManager", "删除订阅失败:" + e.getMessage());
                notifyUnsubscribeResult(false, channelId, callback);
            }
        }
    }

    /**
     * 取消回调并清除本地订阅缓存
     */
    public static void cancel() {
        // Every queued or later notify for requests started before this call is dropped, inner
        // check callbacks included; requests started afterwards register again and answer
        // normally. Running tasks are not stopped, so a server subscribe or delete may still
        // finish and set currentSubscription again.
        pending.clear();
        currentSubscription = null;
    }
}
