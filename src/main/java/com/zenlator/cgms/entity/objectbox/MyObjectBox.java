/*
 * Defines the ObjectBox schema for ten stored entities and passes it to a BoxStoreBuilder together
 * with each entity's meta instance. getModel fills one shared ModelBuilder by running one helper
 * per entity, then serializes the result to bytes. Each helper gives the entity's id/uid pair and
 * its highest property id. It then lists every property with its name, a type code, an id/uid pair
 * and any flags. builder() wraps those bytes in a new BoxStoreBuilder and registers the matching
 * meta instances, so both lists name the same ten entities.
 */
package com.zenlator.cgms.entity.objectbox;

import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity_;
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity_;
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_;
import com.zenlator.cgms.entity.objectbox.event.DietEntity_;
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity_;
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity_;
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity_;
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns a builder, not an opened store, so callers can still configure it before building.
     * Each entity call registers one meta instance, and all ten correspond one to one with the
     * entities that getModel declares.
     */
    public static BoxStoreBuilder builder() {
        // The model bytes are produced before any entity is registered, because the
        // BoxStoreBuilder constructor takes them as its argument.
        final BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BloodGlucoseEntity_.__INSTANCE);
        builder.entity(CalerateEntity_.__INSTANCE);
        builder.entity(CgmConfEntity_.__INSTANCE);
        builder.entity(CgmHistoryEntity_.__INSTANCE);
        builder.entity(DietEntity_.__INSTANCE);
        builder.entity(ExerciseEntity_.__INSTANCE);
        builder.entity(InsulinEntity_.__INSTANCE);
        builder.entity(MedicationEntity_.__INSTANCE);
        builder.entity(TransmitterEntity_.__INSTANCE);
        builder.entity(UserHealthEntity_.__INSTANCE);
        return builder;
    }

    /**
     * Accumulates every entity definition in one ModelBuilder and returns build()'s byte array.
     * Each helper closes its entity with entityDone before the next helper opens another, so the
     * helpers run strictly one after another.
     */
    private static byte[] getModel() {
        final ModelBuilder modelBuilder = new ModelBuilder();
        // This is the highest entity id in use with its uid. The pair 15 and 8898722270175134373L
        // is exactly the one given to CgmConfEntity. The other entities use ids 1, 2, 5, 7, 8, 9,
        // 11, 12 and 13, so the numbering has gaps.
        modelBuilder.lastEntityId(15, 8898722270175134373L);
        // Index id 3 with this uid is the only index in the model: the one declared on
        // TransmitterEntity.deviceMac with the same pair.
        modelBuilder.lastIndexId(3, 8055255623626301905L);
        // Zero id and uid, since no entity here declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        buildEntityBloodGlucoseEntity(modelBuilder);
        buildEntityCalerateEntity(modelBuilder);
        buildEntityCgmConfEntity(modelBuilder);
        buildEntityCgmHistoryEntity(modelBuilder);
        buildEntityDietEntity(modelBuilder);
        buildEntityExerciseEntity(modelBuilder);
        buildEntityInsulinEntity(modelBuilder);
        buildEntityMedicationEntity(modelBuilder);
        buildEntityTransmitterEntity(modelBuilder);
        buildEntityUserHealthEntity(modelBuilder);
        return modelBuilder.build();
    }

    /**
     * Property ids 1 to 10 are declared out of order. lastPropertyId repeats recordUuid's pair,
     * because recordUuid holds id 10, the highest here, even though it is not the last line.
     */
    private static void buildEntityBloodGlucoseEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BloodGlucoseEntity");
        entityBuilder.id(5, 8830135821610816368L).lastPropertyId(10, 6236887845811170941L);
        // Every helper except the one for UserHealthEntity passes entity flags 1 here.
        entityBuilder.flags(1);
        entityBuilder.property("authorizationId", 9).id(9, 7532462858245928800L);
        // idx has flags 3 in all ten entities. In TransmitterEntityCursor.put, idx is passed as
        // the object key and replaced by the returned id, so this is the property that holds each
        // object's store id.
        entityBuilder.property("idx", 6).id(7, 7064920953698776325L)
                .flags(3);
        entityBuilder.property("recordIndex", 6).id(8, 673754618600840063L).flags(2);
        entityBuilder.property("recordUuid", 9).id(10, 6236887845811170941L);
        // A separate string property named id sits beside idx; the store key is idx, not this
        // field.
        entityBuilder.property("id", 9).id(1, 6937916550163356795L);
        entityBuilder.property("testTime", 10).id(2, 6500611907826965461L);
        // The second argument of property() is a type code, and a shared name usually keeps its
        // code. For example, recordIndex is 6 in all seven entities that have it, and recordUuid
        // and authorizationId are 9 wherever they appear.
        entityBuilder.property("testTag", 5).id(3, 6866133348420729555L).flags(4);
        entityBuilder.property("bloodGlucose", 7).id(4, 3405669475168348643L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * Entity id 1 with contiguous property ids 1 to 13. lastPropertyId matches calOffset, which is
     * both the last line and the highest id.
     */
    private static void buildEntityCalerateEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CalerateEntity");
        entityBuilder.id(1, 2548723449317412931L).lastPropertyId(13, 3145636222889644179L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(1, 7405946682784368978L)
                .flags(3);
        entityBuilder.property("authorizationId", 9).id(2, 2210302103068023354L);
        entityBuilder.property("calTime", 10).id(3, 8783490199090886388L);
        entityBuilder.property("id", 9).id(4, 3552227110360781292L);
        entityBuilder.property("deviceId", 9).id(5, 5191219902627090420L);
        // recordIndex uses flags 2 here as in every entity that declares it, while the calibration
        // numbers below all use flags 4.
        entityBuilder.property("recordIndex", 6).id(6, 8742327650638187784L).flags(2);
        entityBuilder.property("recordUuid", 9).id(7, 3189098578762939421L);
        entityBuilder.property("sensorIndex", 5).id(8, 8654565162467195719L).flags(4);
        entityBuilder.property("referenceGlucose", 7).id(9, 140708367642808484L).flags(4);
        entityBuilder.property("indexBeforeCal", 5).id(10, 9191430922460115566L).flags(4);
        entityBuilder.property("indexAfterCal", 5).id(11, 2389496125665408307L).flags(4);
        entityBuilder.property("calFactor", 7).id(12, 2269623246611810855L).flags(4);
        entityBuilder.property("calOffset", 7).id(13, 3145636222889644179L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * Carries the highest entity id, 15, which is why getModel's lastEntityId repeats this exact
     * pair. Its 44 properties have contiguous ids 1 to 44, and lastPropertyId matches
     * imagRefOffset.
     */
    private static void buildEntityCgmConfEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CgmConfEntity");
        entityBuilder.id(15, 8898722270175134373L).lastPropertyId(44, 4047401452330418414L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(1, 7221301985189909265L)
                .flags(3);
        entityBuilder.property("id", 9).id(2, 4073308560258979344L);
        entityBuilder.property("deviceSn", 9).id(3, 2775491757171701627L);
        // Type code 7 here, while TransmitterEntity's expirationTime uses 5, so a shared property
        // name does not guarantee the same type code across entities.
        entityBuilder.property("expirationTime", 7).id(4, 6384978111288749697L).flags(4);
        entityBuilder.property("calFactor", 7).id(5, 3882255843489259846L).flags(4);
        entityBuilder.property("offsetDefault", 7).id(6, 4052946474090745192L).flags(4);
        entityBuilder.property("calFactor1", 7).id(7, 6625659135766516276L).flags(4);
        entityBuilder.property("calFactor2", 7).id(8, 3028713864825658011L).flags(4);
        entityBuilder.property("calFactor3", 7).id(9, 4218855365119279377L).flags(4);
        entityBuilder.property("calFactor4", 7).id(10, 7682631836912806229L).flags(4);
        entityBuilder.property("calFactor5", 7).id(11, 2752280217896122028L).flags(4);
        entityBuilder.property("calFactorHours2", 7).id(12, 8444631841663770593L).flags(4);
        entityBuilder.property("calFactorHours3", 7).id(13, 3818763299122550655L).flags(4);
        entityBuilder.property("calFactorHours4", 7).id(14, 4850225907549292750L).flags(4);
        entityBuilder.property("offset1", 7).id(15, 3823000981928169100L).flags(4);
        entityBuilder.property("offset2", 7).id(16, 7678017623745048828L).flags(4);
        entityBuilder.property("offset3", 7).id(17, 7659513559761485953L).flags(4);
        entityBuilder.property("offset4", 7).id(18, 788755088194400924L).flags(4);
        entityBuilder.property("offset5", 7).id(19, 1942578118481756216L).flags(4);
        entityBuilder.property("offsetHours2", 7).id(20, 4070852465735217943L).flags(4);
        entityBuilder.property("offsetHours3", 7).id(21, 3108453745210199403L).flags(4);
        entityBuilder.property("offsetHours4", 7).id(22, 6016429353573367442L).flags(4);
        entityBuilder.property("initializationBias", 7).id(23, 1055709371820258201L).flags(4);
        entityBuilder.property("isigRef", 7).id(24, 4983382060729925579L).flags(4);
        entityBuilder.property("isigNonlinearC1", 7).id(25, 8502408721425648678L).flags(4);
        entityBuilder.property("isigNonlinearC0", 7).id(26, 2169911006214536520L).flags(4);
        entityBuilder.property("calFactorLowerScale", 7).id(27, 1122249483936874884L).flags(4);
        entityBuilder.property("calFactorUpperScale", 7).id(28, 3153214782143198591L).flags(4);
        entityBuilder.property("sensFactorLower", 7).id(29, 1185823154154040944L).flags(4);
        entityBuilder.property("sensFactorUpper", 7).id(30, 6915889277897986016L).flags(4);
        entityBuilder.property("realLower", 7).id(31, 1283232051271907681L).flags(4);
        entityBuilder.property("realUpper", 7).id(32, 474768379827901079L).flags(4);
        entityBuilder.property("realNewSensor", 7).id(33, 5313530887667116096L).flags(4);
        entityBuilder.property("realRef", 7).id(34, 7045728007086460972L).flags(4);
        entityBuilder.property("realRefFactor", 7).id(35, 8643653177939317558L).flags(4);
        entityBuilder.property("realRefChangeStartHour", 7)
                .id(36, 1618430227149549561L).flags(4);
        entityBuilder.property("realRefChangePerHour", 7)
                .id(37, 8305770354463181975L).flags(4);
        entityBuilder.property("realRefSensChanged", 7).id(38, 375486365179172946L).flags(4);
        entityBuilder.property("imagLower", 7).id(39, 2398779483889082996L).flags(4);
        entityBuilder.property("imagUpper", 7).id(40, 8145560934070941135L).flags(4);
        entityBuilder.property("imagRef", 7).id(41, 2859446161579431439L).flags(4);
        entityBuilder.property("imagRefFactor", 7).id(42, 1750982222451387278L).flags(4);
        entityBuilder.property("imagRefSensChanged", 7).id(43, 857849433562866935L).flags(4);
        entityBuilder.property("imagRefOffset", 7).id(44, 4047401452330418414L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * Property ids here are sparse: 2 to 6, 17 to 24, 34 to 42, and 47. lastPropertyId is 47
     * because type holds that id, even though it is declared in the middle of the list.
     */
    private static void buildEntityCgmHistoryEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CgmHistoryEntity");
        entityBuilder.id(12, 1980668344209414739L).lastPropertyId(47, 8519459589930031999L);
        entityBuilder.flags(1);
        // idx has id 18 here rather than 1, since ids are fixed per property and do not follow
        // declaration order.
        entityBuilder.property("idx", 6).id(18, 1678748700864320681L)
                .flags(3);
        entityBuilder.property("id", 9).id(23, 942883172077324986L);
        entityBuilder.property("deviceSn", 9).id(2, 953512762336946402L);
        entityBuilder.property("deviceTime", 10).id(3, 4889099733724891143L);
        entityBuilder.property("eventIndex", 5).id(4, 3363055064552955998L).flags(4);
        entityBuilder.property("sensorIndex", 5).id(5, 2813675782718031943L).flags(4);
        entityBuilder.property("dataStatus", 5).id(22, 6466592505534458739L).flags(4);
        entityBuilder.property("recordIndex", 6).id(20, 8969042854278226799L).flags(2);
        entityBuilder.property("eventType", 5).id(6, 6017436327332034683L).flags(4);
        // eventData has flags 2, unlike the other numeric fields in this entity such as eventType,
        // which use flags 4.
        entityBuilder.property("eventData", 7).id(17, 5528500407945379032L).flags(2);
        entityBuilder.property("deviceId", 9).id(21, 3875277530706847804L);
        entityBuilder.property("type", 5).id(47, 8519459589930031999L).flags(4);
        entityBuilder.property("authorizationId", 9).id(24, 4255146448507957072L);
        entityBuilder.property("recordUuid", 9).id(19, 7180142149545228554L);
        // rawData1 to rawData9 take consecutive ids 34 to 42, all with type code 7 and flags 2.
        entityBuilder.property("rawData1", 7).id(34, 383110902182199081L).flags(2);
        entityBuilder.property("rawData2", 7).id(35, 731029351134860893L).flags(2);
        entityBuilder.property("rawData3", 7).id(36, 4162661619873431247L).flags(2);
        entityBuilder.property("rawData4", 7).id(37, 4559094562713515863L).flags(2);
        entityBuilder.property("rawData5", 7).id(38, 7574803257256719360L).flags(2);
        entityBuilder.property("rawData6", 7).id(39, 2742525992566871475L).flags(2);
        entityBuilder.property("rawData7", 7).id(40, 8429002184367710130L).flags(2);
        entityBuilder.property("rawData8", 7).id(41, 7004058057967089995L).flags(2);
        entityBuilder.property("rawData9", 7).id(42, 1373066229081393266L).flags(2);
        entityBuilder.entityDone();
    }

    /**
     * Ids 2 to 9 are used and no property has id 1. lastPropertyId is isPreset's 9.
     */
    private static void buildEntityDietEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DietEntity");
        entityBuilder.id(11, 4566454623368355106L).lastPropertyId(9, 1461630003925446323L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(7, 501360687016264188L)
                .flags(3);
        entityBuilder.property("recordIndex", 6).id(5, 6684768004404514529L).flags(2);
        entityBuilder.property("mealTime", 10).id(2, 1498599019937179732L);
        entityBuilder.property("recordUuid", 9).id(6, 3222437490637583825L);
        entityBuilder.property("mealRemark", 9).id(3, 1216994013960180409L);
        entityBuilder.property("carbohydrate", 5).id(4, 4784678921088979523L).flags(2);
        // isPreset is type code 1 with flags 4, the same combination it has in ExerciseEntity,
        // InsulinEntity and MedicationEntity.
        entityBuilder.property("isPreset", 1).id(9, 1461630003925446323L).flags(4);
        entityBuilder.property("authorizationId", 9).id(8, 3938870040573570746L);
        entityBuilder.entityDone();
    }

    /**
     * Used ids are 2, 3, 4, 6, 7, 8, 9 and 11, so 1, 5 and 10 are absent. The highest, 11, belongs
     * to isPreset, which lastPropertyId repeats.
     */
    private static void buildEntityExerciseEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ExerciseEntity");
        entityBuilder.id(7, 3395992613764393626L).lastPropertyId(11, 905635209487684357L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(8, 7117565147174200666L)
                .flags(3);
        entityBuilder.property("recordIndex", 6).id(6, 4178032953306251781L).flags(2);
        entityBuilder.property("recordUuid", 9).id(7, 4692889902205040491L);
        entityBuilder.property("startTime", 10).id(2, 2370397313357715163L);
        entityBuilder.property("duration", 5).id(3, 1007902272966040367L).flags(2);
        entityBuilder.property("intensity", 5).id(4, 2955446336116446146L).flags(2);
        entityBuilder.property("isPreset", 1).id(11, 905635209487684357L).flags(4);
        entityBuilder.property("authorizationId", 9).id(9, 2611024976016688514L);
        entityBuilder.entityDone();
    }

    /**
     * Ids run 8 to 15 with none below 8. lastPropertyId is isPreset's 15.
     */
    private static void buildEntityInsulinEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("InsulinEntity");
        entityBuilder.id(8, 6408153678196723197L).lastPropertyId(15, 6893042508239233861L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(13, 6521398489442021813L)
                .flags(3);
        entityBuilder.property("recordIndex", 6).id(11, 6591810177326269552L).flags(2);
        entityBuilder.property("injectionTime", 10).id(8, 6816143389618969515L);
        entityBuilder.property("insulinName", 9).id(9, 2029311992070924936L);
        entityBuilder.property("recordUuid", 9).id(12, 7486647335137342989L);
        entityBuilder.property("insulinDosage", 7).id(10, 724031892459811089L).flags(2);
        entityBuilder.property("isPreset", 1).id(15, 6893042508239233861L).flags(4);
        entityBuilder.property("authorizationId", 9).id(14, 3538216763953016777L);
        entityBuilder.entityDone();
    }

    /**
     * Used ids are 2, 3 and 8 to 13. Here the highest is medicineDosage at 13, not isPreset at 12,
     * so lastPropertyId follows medicineDosage's pair.
     */
    private static void buildEntityMedicationEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MedicationEntity");
        entityBuilder.id(9, 582112985715685612L).lastPropertyId(13, 1746540577632793481L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(10, 685293702573164575L)
                .flags(3);
        entityBuilder.property("recordIndex", 6).id(8, 6146283137628901810L).flags(2);
        entityBuilder.property("recordUuid", 9).id(9, 8559205234842786647L);
        entityBuilder.property("takenTime", 10).id(2, 6792509108257043010L);
        entityBuilder.property("medicineName", 9).id(3, 2852905582393580371L);
        entityBuilder.property("medicineDosage", 7).id(13, 1746540577632793481L).flags(2);
        entityBuilder.property("isPreset", 1).id(12, 799895725027459047L).flags(4);
        entityBuilder.property("authorizationId", 9).id(11, 6224477263286865873L);
        entityBuilder.entityDone();
    }

    /**
     * Used ids are 1 to 4, 7, 8, 10 to 16, and 20 to 23. lastPropertyId follows
     * sensorInsetErrorSuper at 23.
     */
    private static void buildEntityTransmitterEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TransmitterEntity");
        entityBuilder.id(2, 1364724653723749991L).lastPropertyId(23, 7385027837295350443L);
        entityBuilder.flags(1);
        entityBuilder.property("idx", 6).id(11, 2354669124537784346L)
                .flags(3);
        entityBuilder.property("id", 9).id(1, 7710762301222038733L);
        // deviceMac is the only indexed property in the model. It combines flags 2048 and 32, and
        // its indexId pair is the one getModel passes to lastIndexId.
        entityBuilder.property("deviceMac", 9).id(10, 7556693853194118501L)
                .flags(2048 | 32)
                .indexId(3, 8055255623626301905L);
        entityBuilder.property("deviceSn", 9).id(2, 936681111028031717L);
        // accessId and encryptionKey are the only properties with type code 23.
        // TransmitterEntityCursor reads both as byte arrays.
        entityBuilder.property("accessId", 23).id(3, 8604436966302502341L);
        entityBuilder.property("encryptionKey", 23).id(4, 8017334188716492196L);
        entityBuilder.property("sensorStartTime", 10).id(22, 3467281597194972605L);
        entityBuilder.property("sensorInsetErrorSuper", 1)
                .id(23, 7385027837295350443L).flags(4);
        entityBuilder.property("deviceModel", 5).id(20, 1733295719918921270L).flags(4);
        // Same name as CgmConfEntity's expirationTime but type code 5 instead of 7.
        entityBuilder.property("expirationTime", 5).id(21, 7031882085395306679L).flags(4);
        entityBuilder.property("sensorIndex", 5).id(12, 2668449885757124773L).flags(4);
        entityBuilder.property("eventIndex", 5).id(13, 4728175831357635665L).flags(4);
        entityBuilder.property("fullEventIndex", 5).id(14, 3345539172202126810L).flags(4);
        entityBuilder.property("fullSensorIndex", 5).id(15, 5186372844367954837L).flags(4);
        entityBuilder.property("hyperThreshold", 7).id(7, 8881411158081680557L).flags(4);
        entityBuilder.property("hypoThreshold", 7).id(8, 3316422470657602895L).flags(4);
        entityBuilder.property("deviceKey", 9).id(16, 105882419110543530L);
        entityBuilder.entityDone();
    }

    /**
     * Property ids 1 to 16 are contiguous, and lastPropertyId matches genderStr.
     */
    private static void buildEntityUserHealthEntity(ModelBuilder modelBuilder) {
        final ModelBuilder.EntityBuilder entityBuilder = modelBuilder
                .entity("UserHealthEntity");
        entityBuilder.id(13, 2324575517962692013L).lastPropertyId(16, 6910836000715621056L);
        entityBuilder.property("idx", 6).id(1, 5495406247020090048L)
                .flags(3);
        entityBuilder.property("id", 9).id(2, 8250163079193188918L);
        entityBuilder.property("name", 9).id(3, 8605860884941580731L);
        entityBuilder.property("gender", 5).id(4, 7518410772168622615L).flags(2);
        // birthDate, height and bodyWeight share type code 9 with name and the other text fields,
        // while diagnosisDate uses 10 like the time fields elsewhere.
        entityBuilder.property("birthDate", 9).id(5, 115493976976408656L);
        entityBuilder.property("height", 9).id(6, 225531902838491807L);
        entityBuilder.property("bodyWeight", 9).id(7, 8627859489316256L);
        entityBuilder.property("diabetesType", 5).id(8, 3595570841296311108L).flags(2);
        entityBuilder.property("diagnosisDate", 10).id(9, 2161692422432110516L);
        entityBuilder.property("givenName", 9).id(10, 4255346571327232894L);
        entityBuilder.property("middleName", 9).id(11, 6701050618539181673L);
        entityBuilder.property("surname", 9).id(12, 1098024022829461993L);
        // guidanceDone is type code 1 with flags 2, whereas the isPreset booleans in other
        // entities use flags 4.
        entityBuilder.property("guidanceDone", 1).id(13, 5972529022084274177L).flags(2);
        entityBuilder.property("glucoseLower", 7).id(14, 5928969265532472357L).flags(2);
        entityBuilder.property("glucoseUpper", 7).id(15, 8133381099991775358L).flags(2);
        entityBuilder.property("genderStr", 9).id(16, 6910836000715621056L);
        entityBuilder.entityDone();
    }
}
