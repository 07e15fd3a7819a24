package com.zenlator.cgms.manager.model;

import android.content.Context;

import com.brisafen.BrisafenTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mmkv.MMKV;
import com.zenlator.blecomm.controller.BleController;
import com.zenlator.blecomm.parser.CgmParser;
import com.zenlator.cgms.CgmsApplication;
import com.zenlator.cgms.constants.Constant;
import com.zenlator.cgms.constants.LocalPreference;
import com.zenlator.cgms.entity.AlertEntity;
import com.zenlator.cgms.entity.AlertEvent;
import com.zenlator.cgms.entity.BroadcastEntity;
import com.zenlator.cgms.entity.Register;
import com.zenlator.cgms.entity.objectbox.CalerateEntity;
import com.zenlator.cgms.entity.objectbox.TransmitterEntity;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_;
import com.zenlator.cgms.http.callback.OnRegisterCallBack;
import com.zenlator.cgms.http.callback.OnUnRegisterCallBack;
import com.zenlator.cgms.http.service.device.TransmitterServiceKt;
import com.zenlator.cgms.manager.TransmitterManager;
import com.zenlator.cgms.manager.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.objectbox.Box;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One transmitter: its stored entity, its BLE controller and what its advertisements tell (the
 * current glucose, trend, level, sensor state). It stores the histories the transmitter sends,
 * keeps the pairing and raises the alerts. Glucose is in mmol/L; the transmitter's times are epoch
 * seconds.
 */
public class CgmModel {

    public enum GlucoseTrend {
        SUPER_FAST_UP, FAST_UP, UP, STEADY, DOWN, FAST_DOWN, SUPER_FAST_DOWN
    }

    public enum GlucoseLevel {
        HIGH, NORMAL, LOW
    }

    /**
     * How often a transmitter advertises.
     */
    public static final long ADVERTISE_INTERVAL_SECONDS = 60;
    // a reading older than this is not shown, nor used for the trend
    private static final long VALID_MILLIS = 15 * 60 * 1000L;
    // an alert of one type is repeated at most this often
    private static final long ALERT_REPEAT_MILLIS = 30 * 60 * 1000L;
    // the new-sensor request is sent again at most this often
    private static final long NEW_SENSOR_REPEAT_MILLIS = 5 * 60 * 1000L;
    private static final float URGENT_LOW = 3.1f;
    private static final int[] GLUCOSE_TYPES = {7, 8};

    // the server's date format, as the app's HTTP parser reads it back
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create();
    private static Function2<String, Integer, Unit> notify;
    private static Function0<Unit> notifyNotication;

    /**
     * Receives each alert: the time ("HH:mm") and its type (Constant.MESSAGE_TYPE_*).
     */
    public static void setNotify(Function2<String, Integer, Unit> notify) {
        CgmModel.notify = notify;
    }

    public static void setNotifyNotication(Function0<Unit> notifyNotication) {
        CgmModel.notifyNotication = notifyNotication;
    }

    private TransmitterEntity entity;
    private final BleController controller = new BleController();
    private BroadcastEntity recentAdv;
    private long lastAdvertiseTime;
    private Float glucose;
    private Float glucoseOrgin;
    private Date lastHistoryDatetime;
    private GlucoseTrend glucoseTrend;
    private GlucoseLevel glucoseLevel;
    private Integer state;
    private CalerateEntity calerateEntity;
    private int lastRequestNewSensorNum;
    private long lastRequestNewSensorTime;
    private boolean thresholdAlerted;
    private final Map<Integer, Long> lastAlertTimes = new HashMap<>();

    public CgmModel(TransmitterEntity entity) {
        setEntity(entity);
        controller.register();
    }

    /**
     * Takes a (re)loaded entity; the controller takes its serial number, address and pairing.
     */
    public void setEntity(TransmitterEntity entity) {
        this.entity = entity;
        controller.setSn(entity.getDeviceSn());
        controller.setMac(entity.getDeviceMac());
        if (entity.getAccessId() != null) {
            controller.setId(entity.getAccessId());
            controller.setKey(entity.getEncryptionKey());
        }
    }

    public TransmitterEntity getEntity() {
        return entity;
    }

    public BleController getController() {
        return controller;
    }

    /**
     * The server's id of this transmitter.
     */
    public String getDeviceID() {
        return entity.getId();
    }

    public BroadcastEntity getRecentAdv() {
        return recentAdv;
    }

    /**
     * Epoch ms of the last advertisement; 0 while none was seen.
     */
    public long getLastAdvertiseTime() {
        return lastAdvertiseTime;
    }

    /**
     * The calibrated glucose of the latest reading.
     */
    public Float getGlucose() {
        return glucose;
    }

    /**
     * The latest reading as the transmitter sent it.
     */
    public Float getGlucoseOrgin() {
        return glucoseOrgin;
    }

    public Date getLastHistoryDatetime() {
        return lastHistoryDatetime;
    }

    public GlucoseTrend getGlucoseTrend() {
        return glucoseTrend;
    }

    public GlucoseLevel getGlucoseLevel() {
        return glucoseLevel;
    }

    /**
     * 0 normal, 1 transmitter stabilising, 2 sensor error; null before the first advertisement.
     */
    public Integer getState() {
        return state;
    }

    public boolean isDataValid() {
        return glucose != null && lastHistoryDatetime != null
                && System.currentTimeMillis() - lastHistoryDatetime.getTime() <= VALID_MILLIS;
    }

    public long getMinutesAgo() {
        if (lastHistoryDatetime == null) {
            return 0;
        }
        return Math.max(0, (System.currentTimeMillis() - lastHistoryDatetime.getTime()) / 60000);
    }

    public Date getSensorStartTime() {
        return entity.getSensorStartTime();
    }

    public int getSensorStartIndex() {
        return entity.getSensorIndex();
    }

    /**
     * Seconds the sensor has left, 0 once expired; null while its start or life is unknown.
     */
    public Long getSensorRemainingTime() {
        Date start = entity.getSensorStartTime();
        if (start == null || entity.getExpirationTime() == 0) {
            return null;
        }
        long end = start.getTime() / 1000 + entity.getExpirationTime() * 24L * 60 * 60;
        return Math.max(0, end - System.currentTimeMillis() / 1000);
    }

    /**
     * No sensor was started since the transmitter was paired.
     */
    public boolean isFirstInsertSensor() {
        return entity.getSensorStartTime() == null;
    }

    /**
     * This phone is the host the transmitter is bonded to.
     */
    public boolean isMainDevice() {
        return controller.getDeviceRole() == Constant.DEVICE_MAIN;
    }

    public int getLastRequestNewSensorNum() {
        return lastRequestNewSensorNum;
    }

    public void setLastRequestNewSensorNum(int lastRequestNewSensorNum) {
        this.lastRequestNewSensorNum = lastRequestNewSensorNum;
    }

    public long getLastRequestNewSensorTime() {
        return lastRequestNewSensorTime;
    }

    public void setLastRequestNewSensorTime(long lastRequestNewSensorTime) {
        this.lastRequestNewSensorTime = lastRequestNewSensorTime;
    }

    public CalerateEntity getCalerateEntity() {
        return calerateEntity;
    }

    public void setCalerateEntity(CalerateEntity calerateEntity) {
        this.calerateEntity = calerateEntity;
    }

    public boolean getRaiseAlertEnabled() {
        return MMKV.defaultMMKV().decodeBool(LocalPreference.RAISE_ALERT, true);
    }

    public void setRaiseAlertEnabled(boolean enabled) {
        MMKV.defaultMMKV().encode(LocalPreference.RAISE_ALERT, enabled);
    }

    public boolean getFallAlertEnabled() {
        return MMKV.defaultMMKV().decodeBool(LocalPreference.FALL_ALERT, true);
    }

    public void setFallAlertEnabled(boolean enabled) {
        MMKV.defaultMMKV().encode(LocalPreference.FALL_ALERT, enabled);
    }

    public boolean getLoseAlertEnabled() {
        return MMKV.defaultMMKV().decodeBool(LocalPreference.LOSS_ALERT, true);
    }

    public void setLoseAlertEnabled(boolean enabled) {
        MMKV.defaultMMKV().encode(LocalPreference.LOSS_ALERT, enabled);
    }

    public void updateNotication() {
        if (notifyNotication != null) {
            notifyNotication.invoke();
        }
    }

    private void notify(Date time, int type) {
        if (notify != null) {
            notify.invoke(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time), type);
        }
    }

    /**
     * Notifies an alert unless the same type was notified within ALERT_REPEAT_MILLIS.
     */
    private void alert(Date time, int type) {
        Long last = lastAlertTimes.get(type);
        long now = System.currentTimeMillis();
        if (last != null && now - last < ALERT_REPEAT_MILLIS) {
            return;
        }
        lastAlertTimes.put(type, now);
        notify(time, type);
    }

    public void messageLoss(Context context) {
        if (getLoseAlertEnabled()) {
            notify(new Date(), Constant.MESSAGE_TYPE_SIGNLOST);
        }
    }

    private Box<CgmHistoryEntity> historyBox() {
        return CgmsApplication.Companion.getBoxStore().boxFor(CgmHistoryEntity.class);
    }

    private void save() {
        if (entity.getIdx() != null || entity.getAccessId() != null) {
            TransmitterManager.instance().updateModel(this);
        }
    }

    /**
     * Op 1: takes what the advertisement tells, stores its record when it is the next one (else
     * asks for the missing ones) and raises the alerts it calls for.
     */
    public void handleAdvertisement(Context context, byte[] data) {
        BroadcastEntity adv = CgmParser.getBroadcast(data);
        if (adv == null) {
            return;
        }
        recentAdv = adv;
        lastAdvertiseTime = System.currentTimeMillis();
        Date now = new Date();
        if (state == null || state != adv.getState()) {
            state = adv.getState();
            if (state == 2) {
                alert(now, Constant.MESSAGE_TYPE_SENRORERROR);
            }
        }
        boolean paired = entity.getAccessId() != null;
        if (paired) {
            handleThresholds(adv);
        }
        CgmHistoryEntity history = adv.getCgmHistory();
        if (history == null) {
            return;
        }
        if (paired && history.getEventType() == 4 && history.getEventData() != null && history.getEventData() == -1f) {
            handleNewSensorNeeded(now);
        }
        boolean isNew = history.getEventIndex() > entity.getEventIndex();
        if (isGlucose(history) && (lastHistoryDatetime == null || history.getDeviceTime().after(lastHistoryDatetime))) {
            takeReading(history);
            if (isNew) {
                BrisafenTools.send(history);
            }
        }
        if (paired && isNew && UserManager.Companion.instance().isLogin()) {
            if (history.getEventIndex() == entity.getEventIndex() + 1) {
                List<CgmHistoryEntity> one = new ArrayList<>();
                one.add(history);
                storeHistories(one);
            } else if (!controller.hasRequests()) {
                controller.getHistories(entity.getEventIndex() + 1);
            }
        }
    }

    private static boolean isGlucose(CgmHistoryEntity history) {
        for (int type : GLUCOSE_TYPES) {
            if (history.getEventType() == type) {
                return history.getEventData() != null;
            }
        }
        return false;
    }

    /**
     * The transmitter's thresholds are the ones in force: the entity takes them, and the server is
     * told through "alertUpdateValue". A transmitter without thresholds gets this phone's when this
     * phone is its host; else the alert settings are in error ("alert").
     */
    private void handleThresholds(BroadcastEntity adv) {
        if (adv.getHypo() == 0f && adv.getHyper() == 0f) {
            if (isMainDevice()) {
                if (!controller.hasRequests()) {
                    controller.initialSettings(entity.getHypoThreshold(), entity.getHyperThreshold());
                }
            } else if (!thresholdAlerted) {
                thresholdAlerted = true;
                LiveEventBus.get("alert").post(new AlertEvent());
                notify(new Date(), Constant.MESSAGE_TYPE_ERROR_HIGHORLOW);
            }
            return;
        }
        thresholdAlerted = false;
        if (Math.abs(adv.getHyper() - entity.getHyperThreshold()) > 0.05f) {
            entity.setHyperThreshold(adv.getHyper());
            Constant.INSTANCE.setHyper_value(adv.getHyper());
            save();
            LiveEventBus.get("alertUpdateValue").post(new AlertEntity(Constant.ALERT_HIGH_UPDATE, adv.getHyper()));
        }
        if (Math.abs(adv.getHypo() - entity.getHypoThreshold()) > 0.05f) {
            entity.setHypoThreshold(adv.getHypo());
            Constant.INSTANCE.setHypo_value(adv.getHypo());
            save();
            LiveEventBus.get("alertUpdateValue").post(new AlertEntity(Constant.ALERT_LOW_UPDATE, adv.getHypo()));
        }
    }

    /**
     * The transmitter asks for a new sensor. While none was started since pairing, the new-sensor
     * screen is asked ("cgmNewSensor") to confirm it by itself, up to 5 times; if the transmitter
     * still asks after such a request, the insertion failed.
     */
    private void handleNewSensorNeeded(Date now) {
        long time = System.currentTimeMillis();
        if (lastRequestNewSensorTime != 0 && time - lastRequestNewSensorTime >= NEW_SENSOR_REPEAT_MILLIS) {
            if (lastRequestNewSensorNum >= 5) {
                Constant.INSTANCE.setSensorInsetErrorSuper(true);
                updateSensorStatus(true);
                alert(now, Constant.MESSAGE_TYPE_SENROR_EMBEDDING_SUPER);
                return;
            }
            Constant.INSTANCE.setSensorInsetError(true);
            alert(now, Constant.MESSAGE_TYPE_SENROR_EMBEDDING);
        }
        alert(now, Constant.MESSAGE_TYPE_NEWSENROR);
        if (isFirstInsertSensor() && lastRequestNewSensorNum < 5
                && time - lastRequestNewSensorTime >= NEW_SENSOR_REPEAT_MILLIS) {
            lastRequestNewSensorNum++;
            lastRequestNewSensorTime = time;
            LiveEventBus.get("cgmNewSensor").post(true);
        }
    }

    /**
     * A new reading: glucose (calibrated if there is a calibration), trend from the reading before
     * it, level, and the glucose alerts.
     */
    private void takeReading(CgmHistoryEntity history) {
        Date time = history.getDeviceTime();
        CgmHistoryEntity previous = historyBox().query()
                .equal(CgmHistoryEntity_.deviceSn, entity.getDeviceSn())
                .in(CgmHistoryEntity_.eventType, GLUCOSE_TYPES)
                .less(CgmHistoryEntity_.deviceTime, time)
                .greater(CgmHistoryEntity_.deviceTime, new Date(time.getTime() - VALID_MILLIS))
                .orderDesc(CgmHistoryEntity_.deviceTime).build().findFirst();
        Float previousValue = glucoseOrgin;
        Date previousTime = lastHistoryDatetime;
        if (previous != null) {
            previousValue = previous.getEventData();
            previousTime = previous.getDeviceTime();
        } else if (previousTime == null || time.getTime() - previousTime.getTime() > VALID_MILLIS) {
            previousValue = null;
        }
        glucoseOrgin = history.getEventData();
        float value = glucoseOrgin;
        if (calerateEntity != null) {
            value = (value + calerateEntity.getCalOffset()) * calerateEntity.getCalFactor();
        }
        glucose = value;
        lastHistoryDatetime = time;
        glucoseTrend = previousValue == null ? null
                : trend((glucoseOrgin - previousValue) / ((time.getTime() - previousTime.getTime()) / 60000f));
        if (value > entity.getHyperThreshold()) {
            glucoseLevel = GlucoseLevel.HIGH;
        } else if (value < entity.getHypoThreshold()) {
            glucoseLevel = GlucoseLevel.LOW;
        } else {
            glucoseLevel = GlucoseLevel.NORMAL;
        }
        if (System.currentTimeMillis() - time.getTime() > VALID_MILLIS) {
            return;
        }
        if (value < URGENT_LOW) {
            alert(time, Constant.MESSAGE_TYPE_GLUCOSELOWALERT);
        } else if (glucoseLevel == GlucoseLevel.LOW) {
            alert(time, Constant.MESSAGE_TYPE_GLUCOSELOW);
        } else if (glucoseLevel == GlucoseLevel.HIGH) {
            alert(time, Constant.MESSAGE_TYPE_GLUCOSEHIGH);
        }
        if ((glucoseTrend == GlucoseTrend.FAST_DOWN || glucoseTrend == GlucoseTrend.SUPER_FAST_DOWN) && getFallAlertEnabled()) {
            alert(time, Constant.MESSAGE_TYPE_GLUCOSEDOWN);
        }
        if ((glucoseTrend == GlucoseTrend.FAST_UP || glucoseTrend == GlucoseTrend.SUPER_FAST_UP) && getRaiseAlertEnabled()) {
            alert(time, Constant.MESSAGE_TYPE_GLUCOSEUP);
        }
    }

    /**
     * The trend of a rate in mmol/L a minute: steps of 1, 2 and 3 mg/dL a minute.
     */
    private static GlucoseTrend trend(float rate) {
        float step = 1f / 18;
        if (rate >= 3 * step) {
            return GlucoseTrend.SUPER_FAST_UP;
        } else if (rate >= 2 * step) {
            return GlucoseTrend.FAST_UP;
        } else if (rate >= step) {
            return GlucoseTrend.UP;
        } else if (rate > -step) {
            return GlucoseTrend.STEADY;
        } else if (rate > -2 * step) {
            return GlucoseTrend.DOWN;
        } else if (rate > -3 * step) {
            return GlucoseTrend.FAST_DOWN;
        }
        return GlucoseTrend.SUPER_FAST_DOWN;
    }

    /**
     * Stores brief records of this transmitter for the user, skipping those already stored, and
     * moves the sync position on. A record of a sensor index above the last starts a new sensor.
     * Returns the records stored.
     */
    private List<CgmHistoryEntity> storeHistories(List<CgmHistoryEntity> histories) {
        List<CgmHistoryEntity> stored = new ArrayList<>();
        for (CgmHistoryEntity history : histories) {
            if (history.getSensorIndex() > entity.getSensorIndex()) {
                entity.setSensorIndex(history.getSensorIndex());
                entity.setSensorStartTime(history.getDeviceTime());
            }
            if (history.getEventIndex() > entity.getEventIndex()) {
                entity.setEventIndex(history.getEventIndex());
            }
            if (findStored(history) != null) {
                continue;
            }
            history.setDeviceSn(entity.getDeviceSn());
            history.setDeviceId(entity.getId());
            history.setAuthorizationId(UserManager.Companion.instance().getUserID());
            history.updateRecordUUID();
            stored.add(history);
        }
        historyBox().put(stored);
        save();
        TransmitterManager.instance().updateHistories(stored);
        return stored;
    }

    private CgmHistoryEntity findStored(CgmHistoryEntity history) {
        return historyBox().query()
                .equal(CgmHistoryEntity_.deviceSn, entity.getDeviceSn())
                .equal(CgmHistoryEntity_.sensorIndex, history.getSensorIndex())
                .equal(CgmHistoryEntity_.eventIndex, history.getEventIndex())
                .build().findFirst();
    }

    /**
     * Op 9 while pairing: the block is stored, nothing more is asked.
     */
    public void saveHistoriesSimple(byte[] data) {
        List<CgmHistoryEntity> histories = CgmParser.getHistories(data);
        if (histories != null) {
            storeHistories(histories);
        }
    }

    /**
     * Op 9: the block is stored and the next one asked for. An empty block means the brief records
     * are complete; then the full records behind them are asked for.
     */
    public void saveHistoriesAndContinueSync(byte[] data) {
        List<CgmHistoryEntity> histories = CgmParser.getHistories(data);
        if (histories == null) {
            return;
        }
        if (!histories.isEmpty()) {
            storeHistories(histories);
            controller.getHistories(entity.getEventIndex() + 1);
        } else if (entity.getFullEventIndex() < entity.getEventIndex()) {
            controller.getFullHistories(entity.getFullEventIndex() + 1);
        }
    }

    /**
     * Op 10: the raw values of each full record go into its stored row, which is marked changed
     * (dataStatus 1) so that the upload sends it again; then the next block is asked for.
     */
    public void saveFullHistoriesAndContinueSync(byte[] data) {
        List<CgmHistoryEntity> histories = CgmParser.getFullHistories(data);
        if (histories == null || histories.isEmpty()) {
            return;
        }
        List<CgmHistoryEntity> changed = new ArrayList<>();
        for (CgmHistoryEntity full : histories) {
            entity.setFullEventIndex(Math.max(entity.getFullEventIndex(), full.getEventIndex()));
            entity.setFullSensorIndex(full.getSensorIndex());
            CgmHistoryEntity stored = findStored(full);
            if (stored == null) {
                continue;
            }
            stored.setRawData1(full.getRawData1());
            stored.setRawData2(full.getRawData2());
            stored.setRawData3(full.getRawData3());
            stored.setRawData4(full.getRawData4());
            stored.setRawData5(full.getRawData5());
            stored.setRawData6(full.getRawData6());
            stored.setRawData7(full.getRawData7());
            stored.setRawData8(full.getRawData8());
            stored.setRawData9(full.getRawData9());
            stored.setDataStatus(1);
            changed.add(stored);
        }
        historyBox().put(changed);
        save();
        if (entity.getFullEventIndex() < entity.getEventIndex()) {
            controller.getFullHistories(entity.getFullEventIndex() + 1);
        }
    }

    /**
     * Op 4877: the sensor life (days) the transmitter is set to.
     */
    public void saveDeviceMode(int expirationDays) {
        entity.setExpirationTime(expirationDays);
        save();
        if (entity.getDeviceSn() != null) {
            UserManager.Companion.instance().saveMode(entity.getDeviceSn(), expirationDays);
        }
    }

    /**
     * false: the sensor is back to normal after an insertion error.
     */
    public void updateSensorStatus(boolean insertionError) {
        entity.setSensorInsetErrorSuper(insertionError);
        Constant.INSTANCE.setSensorInsetErrorSuper(insertionError);
        save();
    }

    /**
     * Pairing done (op 4096 gave the device model): the pairing is stored and the transmitter
     * registered on the server; "registerSuccess" tells how that went.
     */
    public void savePair(int model) {
        entity.setAccessId(controller.getId());
        entity.setEncryptionKey(controller.getKey());
        entity.setDeviceMac(controller.getMac());
        entity.setDeviceModel(model);
        TransmitterServiceKt.onRegisterSnDevice(GSON.toJson(entity), new OnRegisterCallBack() {
            @Override
            public void registerSucc(TransmitterEntity result) {
                entity.setId(result.getId());
                TransmitterManager.instance().updateModel(CgmModel.this);
                CgmsApplication.Companion.setCgmPairing(false);
                LiveEventBus.get("registerSuccess").post(new Register(true));
            }

            @Override
            public void error() {
                entity.setAccessId(null);
                entity.setEncryptionKey(null);
                CgmsApplication.Companion.setCgmPairing(false);
                LiveEventBus.get("registerSuccess").post(new Register(false));
            }
        });
    }

    /**
     * The pairing is dropped here (after BOND kept failing); the transmitter is kept.
     */
    public void clearPair() {
        entity.setAccessId(null);
        entity.setEncryptionKey(null);
        controller.setKey(null);
        controller.setId(null);
        TransmitterManager.instance().updateModel(this);
    }

    /**
     * Unpaired (or deleted by force): the pairing is dropped, the server told, and "unPairSuccess"
     * posted once it answered.
     */
    public void deletePair() {
        String json = GSON.toJson(entity);
        clearPair();
        TransmitterServiceKt.unRegisterSnDevice(json, new OnUnRegisterCallBack() {
            @Override
            public void unRegisterSucc(String result) {
                LiveEventBus.get("unPairSuccess").post(result);
            }

            @Override
            public void error() {
                LiveEventBus.get("unPairSuccess").post("");
            }
        });
    }
}
