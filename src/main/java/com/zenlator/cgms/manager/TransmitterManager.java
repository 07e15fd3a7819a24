package com.zenlator.cgms.manager;

import com.zenlator.cgms.CgmsApplication;
import com.zenlator.cgms.constants.Constant;
import com.zenlator.cgms.entity.ShareUserEntity;
import com.zenlator.cgms.entity.objectbox.TransmitterEntity;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_;
import com.zenlator.cgms.manager.model.CgmModel;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The transmitters of this phone, one CgmModel each, keyed by serial number. The default model is
 * the one the screens show and pair.
 */
public class TransmitterManager {
    private static final TransmitterManager instance = new TransmitterManager();

    public static TransmitterManager instance() {
        return instance;
    }

    private final Map<String, CgmModel> transmitters = new LinkedHashMap<>();
    private CgmModel defaultModel;
    private Function1<CgmModel, Unit> onLoadTransmitterListener;
    private Function1<List<CgmHistoryEntity>, Unit> onLoadHistoriesListener;
    private Function1<List<CgmHistoryEntity>, Unit> onUpdateHistoriesListener;
    // how many days of history the chart gets
    private long historyDays = 1;

    private TransmitterManager() {
    }

    private Box<TransmitterEntity> transmitterBox() {
        return CgmsApplication.Companion.getBoxStore().boxFor(TransmitterEntity.class);
    }

    public CgmModel getDefaultModel() {
        return defaultModel;
    }

    public Map<String, CgmModel> getTransmitters() {
        return transmitters;
    }

    public void setOnLoadTransmitterListener(Function1<CgmModel, Unit> listener) {
        onLoadTransmitterListener = listener;
    }

    public void setOnLoadHistoriesListener(Function1<List<CgmHistoryEntity>, Unit> listener) {
        onLoadHistoriesListener = listener;
    }

    public void setOnUpdateHistoriesListener(Function1<List<CgmHistoryEntity>, Unit> listener) {
        onUpdateHistoriesListener = listener;
    }

    /**
     * Loads the transmitters, hands each model to the load listener and the last historyDays days
     * of histories to the chart.
     */
    public void load(long historyDays) {
        this.historyDays = historyDays;
        loadTransmitter();
        if (onLoadTransmitterListener != null) {
            for (CgmModel model : transmitters.values()) {
                onLoadTransmitterListener.invoke(model);
            }
        }
        loadHistory();
    }

    /**
     * Reads the stored transmitters into models. A model already held keeps its controller and takes
     * the stored entity. The default stays if it is still there; else the first paired one, else the
     * first one.
     */
    public void loadTransmitter() {
        for (TransmitterEntity entity : transmitterBox().getAll()) {
            if (entity.getDeviceSn() == null) {
                continue;
            }
            CgmModel model = transmitters.get(entity.getDeviceSn());
            if (model == null) {
                transmitters.put(entity.getDeviceSn(), new CgmModel(entity));
            } else {
                model.setEntity(entity);
            }
        }
        if (defaultModel != null && transmitters.containsValue(defaultModel)) {
            return;
        }
        defaultModel = null;
        for (CgmModel model : transmitters.values()) {
            if (defaultModel == null || (defaultModel.getEntity().getAccessId() == null && model.getEntity().getAccessId() != null)) {
                defaultModel = model;
            }
        }
    }

    /**
     * Hands the histories of the shown user (the shared user while one is chosen) to the load
     * listener, which redraws the chart from them.
     */
    public void loadHistory() {
        ShareUserEntity shareUser = UserManager.Companion.getShareUserEntity();
        String userId = shareUser != null ? shareUser.getId() : UserManager.Companion.instance().getUserID();
        Date from = new Date(System.currentTimeMillis() - historyDays * 24 * 60 * 60 * 1000);
        QueryBuilder<CgmHistoryEntity> builder = CgmsApplication.Companion.getBoxStore()
                .boxFor(CgmHistoryEntity.class).query();
        if (userId == null) {
            builder.isNull(CgmHistoryEntity_.authorizationId);
        } else {
            builder.equal(CgmHistoryEntity_.authorizationId, userId);
        }
        List<CgmHistoryEntity> histories = builder.greater(CgmHistoryEntity_.deviceTime, from)
                .order(CgmHistoryEntity_.deviceTime).build().find();
        if (onLoadHistoriesListener != null) {
            onLoadHistoriesListener.invoke(histories);
        }
    }

    public void updateShareUserChart() {
        loadHistory();
    }

    /**
     * Histories just stored by a model.
     */
    public void updateHistories(List<CgmHistoryEntity> histories) {
        if (onUpdateHistoriesListener != null && !histories.isEmpty()) {
            onUpdateHistoriesListener.invoke(histories);
        }
    }

    /**
     * Seconds until the default transmitter's next advertisement is due; -1 while none was seen.
     */
    public long getIdleTime() {
        if (defaultModel == null || defaultModel.getLastAdvertiseTime() == 0) {
            return -1;
        }
        long next = defaultModel.getLastAdvertiseTime() + CgmModel.ADVERTISE_INTERVAL_SECONDS * 1000;
        return Math.max(0, (next - System.currentTimeMillis()) / 1000);
    }

    public void updateModel(CgmModel model) {
        transmitterBox().put(model.getEntity());
    }

    /**
     * The model of a serial number, made the default. A new one is not stored until it is paired.
     */
    public CgmModel getModel(String sn) {
        CgmModel model = transmitters.get(sn);
        if (model == null) {
            TransmitterEntity entity = new TransmitterEntity();
            entity.setDeviceSn(sn);
            entity.setHypoThreshold(Constant.INSTANCE.getHypo_value());
            entity.setHyperThreshold(Constant.INSTANCE.getHyper_value());
            model = new CgmModel(entity);
            transmitters.put(sn, model);
            if (onLoadTransmitterListener != null) {
                onLoadTransmitterListener.invoke(model);
            }
        }
        defaultModel = model;
        return model;
    }

    /**
     * Drops the default model; an unpaired one is forgotten with it.
     */
    public void removeDefaultModel() {
        if (defaultModel != null && defaultModel.getEntity().getAccessId() == null) {
            transmitters.remove(defaultModel.getEntity().getDeviceSn());
            defaultModel.getController().unregister();
        }
        defaultModel = null;
    }

    public void clear() {
        for (CgmModel model : transmitters.values()) {
            model.getController().unregister();
        }
        transmitters.clear();
        defaultModel = null;
    }

    public void clearDatabase() {
        transmitterBox().removeAll();
    }
}
