/*
 * Writes UserHealthEntity records into ObjectBox. The entity has nine strings and two floats, more
 * than one native collect call can carry. put therefore spreads them over four calls on the same
 * cursor. Two calls take four strings each. A third takes the last string together with the date,
 * the integers, the flag and the lower glucose bound. A final call carries the upper bound plus
 * the key and returns the assigned id. The calls must stay in this order, with only the first
 * flagged as the start of the put and only the last as complete.
 */
package com.zenlator.cgms.entity.objectbox.user;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class UserHealthEntityCursor extends Cursor<UserHealthEntity> {

    private final static UserHealthEntity_.UserHealthEntityIdGetter ID_GETTER = UserHealthEntity_.__ID_GETTER;

    /**
     * Property ids are cached once at class load; each one is the model id of the matching
     * UserHealthEntity_ Property.
     */
    private final static int __ID_id = UserHealthEntity_.id.id;
    private final static int __ID_name = UserHealthEntity_.name.id;
    private final static int __ID_gender = UserHealthEntity_.gender.id;
    private final static int __ID_birthDate = UserHealthEntity_.birthDate.id;
    private final static int __ID_height = UserHealthEntity_.height.id;
    private final static int __ID_bodyWeight = UserHealthEntity_.bodyWeight.id;
    private final static int __ID_diabetesType = UserHealthEntity_.diabetesType.id;
    private final static int __ID_diagnosisDate = UserHealthEntity_.diagnosisDate.id;
    private final static int __ID_givenName = UserHealthEntity_.givenName.id;
    private final static int __ID_middleName = UserHealthEntity_.middleName.id;
    private final static int __ID_surname = UserHealthEntity_.surname.id;
    private final static int __ID_guidanceDone = UserHealthEntity_.guidanceDone.id;
    private final static int __ID_glucoseLower = UserHealthEntity_.glucoseLower.id;
    private final static int __ID_glucoseUpper = UserHealthEntity_.glucoseUpper.id;
    private final static int __ID_genderStr = UserHealthEntity_.genderStr.id;

    public UserHealthEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserHealthEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserHealthEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database (insert or update).
     * <p>
     * When a new entity is inserted, its ID property will be set on the entity object.
     *
     * @param entity Entity to put.
     * @return ID of the inserted or updated entity.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(UserHealthEntity entity) {
        String id = entity.getId();
        // Each nullable field gets slot id 0 when it is null, and slots with id 0 are skipped, so
        // null values are left absent rather than stored as empty strings or zeros.
        int __id1 = id != null ? __ID_id : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String birthDate = entity.getBirthDate();
        int __id5 = birthDate != null ? __ID_birthDate : 0;
        String height = entity.getHeight();
        int __id6 = height != null ? __ID_height : 0;
        String bodyWeight = entity.getBodyWeight();
        int __id7 = bodyWeight != null ? __ID_bodyWeight : 0;
        String givenName = entity.getGivenName();
        int __id10 = givenName != null ? __ID_givenName : 0;
        String middleName = entity.getMiddleName();
        int __id11 = middleName != null ? __ID_middleName : 0;
        String surname = entity.getSurname();
        int __id12 = surname != null ? __ID_surname : 0;
        String genderStr = entity.getGenderStr();
        int __id16 = genderStr != null ? __ID_genderStr : 0;
        Date diagnosisDate = entity.getDiagnosisDate();
        int __id9 = diagnosisDate != null ? __ID_diagnosisDate : 0;
        Integer gender = entity.getGender();
        int __id4 = gender != null ? __ID_gender : 0;
        Integer diabetesType = entity.getDiabetesType();
        int __id8 = diabetesType != null ? __ID_diabetesType : 0;
        Boolean guidanceDone = entity.getGuidanceDone();
        int __id13 = guidanceDone != null ? __ID_guidanceDone : 0;
        Float glucoseLower = entity.getGlucoseLower();
        int __id14 = glucoseLower != null ? __ID_glucoseLower : 0;

        // Flag 1 opens a multi-call put, and the key stays 0 because the real key is sent only
        // with the final call; this first batch holds four of the nine strings.
        collect400000(cursor, 0, 1,
                __id1,  id,
                __id2,  name,
                __id5,  birthDate,
                __id6,  height);

        // Flag 0 marks a continuation call that adds four more strings to the put already opened.
        collect400000(cursor, 0, 0,
                __id7,  bodyWeight,
                __id10, givenName,
                __id11, middleName,
                __id12, surname);

        // Carries genderStr as the ninth string and diagnosisDate as epoch milliseconds. gender
        // and diabetesType go into long slots. guidanceDone goes into an int slot as 1 or 0, and
        // glucoseLower fills the only float slot. Because that float slot is now used,
        // glucoseUpper cannot travel in this call.
        collect313311(cursor, 0, 0,
                __id16, genderStr,
                0,  null,
                0,  null,
                0,  null,
                __id9, diagnosisDate != null ? diagnosisDate.getTime() : 0,
                __id4, gender != null ? gender : 0,
                __id8, diabetesType != null ? diabetesType : 0,
                __id13, guidanceDone != null && guidanceDone ? 1 : 0,
                0,  0, 0,  0,
                __id14, glucoseLower != null ? glucoseLower : 0,
                0,  0);

        // The key and glucoseUpper are read only now, because only the final call uses them.
        Long idx = entity.getIdx();
        Float glucoseUpper = entity.getGlucoseUpper();
        int __id15 = glucoseUpper != null ? __ID_glucoseUpper : 0;

        // Flag 2 completes the put, and only this call returns an id. For a new entity with idx
        // null, the key is 0 and the store picks the id, which is then written back below; for a
        // stored entity, its idx is sent and that record is updated.
        long __assignedId = collect313311(cursor, idx != null ? idx : 0, 2,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                __id15, glucoseUpper != null ? glucoseUpper : 0,
                0, 0);

        // Setting idx here makes a later put of the same object an update rather than a second
        // insert.
        entity.setIdx(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create UserHealthEntityCursor objects.
     */
    static final class Factory implements CursorFactory<UserHealthEntity> {
        @Override
        public Cursor<UserHealthEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserHealthEntityCursor(tx, cursor, boxStore);
        }
    }
}
