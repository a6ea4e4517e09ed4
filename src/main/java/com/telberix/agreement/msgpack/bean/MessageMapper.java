package com.telberix.agreement.msgpack.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telberix.agreement.msgpack.dp.DP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

/**
 * The payloads of the message data points (DP) that the alarm message screens read, and the
 * headers and pairs that carry them.
 */
public class MessageMapper {

    /**
     * AI service secret of one product page. Stored as JSON (Gson) and read from the universal
     * reply of type 26, whose value is an array: the vid, then one
     * [product_page, service_key, service_key_seceret] array per product page.
     */
    @Message
    public static class TokenInfo implements Serializable {
        @Index(0)
        private String product_page;
        @Index(1)
        private String service_key;
        @Index(2)
        private String service_key_seceret;

        public TokenInfo() {
        }

        public String getProduct_page() {
            return product_page;
        }

        public String getService_key() {
            return service_key;
        }

        public String getService_key_seceret() {
            return service_key_seceret;
        }

        /**
         * Adds one TokenInfo to out for every product-page array after the vid in value. Entries
         * that are not arrays of three strings are skipped.
         */
        public void unpack(Value value, List<TokenInfo> out) {
            if (value == null || !value.isArrayValue()) return;
            ArrayValue array = value.asArrayValue();
            for (int i = 1; i < array.size(); i++) {
                Value item = array.get(i);
                if (item == null || !item.isArrayValue()) continue;
                ArrayValue fields = item.asArrayValue();
                if (fields.size() < 3 || !fields.get(0).isRawValue() || !fields.get(1).isRawValue()
                        || !fields.get(2).isRawValue()) {
                    continue;
                }
                TokenInfo info = new TokenInfo();
                info.product_page = fields.get(0).asRawValue().getString();
                info.service_key = fields.get(1).asRawValue().getString();
                info.service_key_seceret = fields.get(2).asRawValue().getString();
                out.add(info);
            }
        }
    }

    /**
     * One stored message of a camera: DP id and version (the message time in milliseconds).
     */
    @Message
    public static class DPPair implements Serializable {
        @Index(0)
        public int msgId;
        @Index(1)
        public long version;

        public DPPair() {
        }

        public DPPair(int msgId, long version) {
            this.msgId = msgId;
            this.version = version;
        }
    }

    /**
     * One message row: DP id, version (the message time in milliseconds) and the packed DP value.
     * Item type 3 is an SD card message, 2 a text message, 1 an alarm with pictures.
     */
    @Message
    public static class DPHeader implements MultiItemEntity, Serializable {
        @Index(0)
        public int msgId;
        @Index(1)
        public long version;
        @Index(2)
        public byte[] bytes;

        public DPHeader() {
        }

        public DPHeader(int msgId, long version, byte[] bytes) {
            this.msgId = msgId;
            this.version = version;
            this.bytes = bytes;
        }

        @Override
        public int getItemType() {
            switch (msgId) {
                case 204:
                case 222:
                    return 3;
                case 219:
                case 527:
                case 603:
                    return 2;
                default:
                    return 1;
            }
        }
    }

    /**
     * Reply 20209 to a multi-DP list query: the messages found.
     */
    @Message
    public static class QueryDpListRsp extends DP.MHeader {
        @Index(4)
        public List<DPHeader> resultList;

        public QueryDpListRsp() {
            mId = 20209;
        }
    }

    /**
     * DP 603: the camera was shared with (isShare) or taken back from another account.
     */
    @Message
    public static class DevAccountShare implements Serializable {
        @Index(0)
        public String account;
        @Index(1)
        public boolean isShare;

        public DevAccountShare() {
        }
    }

    /**
     * DP 222: SD card state. errCode 0 is a healthy card.
     */
    @Message
    public static class DPSdcardSummary implements Serializable {
        @Index(0)
        public boolean hasSdcard;
        @Index(1)
        public int errCode;

        public DPSdcardSummary() {
        }
    }

    /**
     * DP 204: SD card state, newer layout. sd_error 0 is a healthy card.
     */
    @Message
    public static class NewSdcardMsg implements Serializable {
        @Index(0)
        public boolean hasSdcard;
        @Index(1)
        public int sd_error;

        public NewSdcardMsg() {
        }
    }

    /**
     * DP 401: a doorbell call. isOk 0 missed, 1 answered; time in Unix seconds names the picture,
     * regionType is the OSS region that holds it.
     */
    @Message
    public static class DPIDBellCallMsg implements Serializable {
        @Index(0)
        public int isOk;
        @Index(1)
        public long time;
        @Index(2)
        public int regionType;

        public DPIDBellCallMsg() {
        }
    }

    /**
     * DP 505 / 544 / 545 / 556 / 565 / 566: an alarm. time in Unix seconds names the pictures,
     * fileIndex is how many were taken, ossType the OSS region; dir_type 1 keeps them in the AI
     * path. objects counts the detected kinds.
     */
    @Message
    public static class DPAlarm implements Serializable {
        @Index(0)
        public long time;
        @Index(1)
        public int fileIndex;
        @Index(2)
        public int ossType;
        @Index(3)
        public int dir_type;
        @Index(4)
        public int[] objects;

        public DPAlarm() {
        }

        @Override
        public String toString() {
            return "DPAlarm{" +
                    "time=" + time +
                    ", fileIndex=" + fileIndex +
                    ", ossType=" + ossType +
                    ", dir_type=" + dir_type +
                    ", objects=" + Arrays.toString(objects) +
                    '}';
        }
    }

    /**
     * DP 558 / 563 / 564: a person-related alarm, laid out as DPAlarm plus one attribute map
     * (such as "gender") per person.
     */
    @Message
    public static class HumanDetectAlarm implements Serializable {
        @Index(0)
        public long time;
        @Index(1)
        public int fileIndex;
        @Index(2)
        public int ossType;
        @Index(3)
        public int dir_type;
        @Index(4)
        public int[] objects;
        @Index(5)
        public ArrayList<Map<String, String>> attributes;

        public HumanDetectAlarm() {
        }
    }

    /**
     * DP 526: faces recognised by an AI camera: [time, regionType, [[name, Temperature], ...]].
     * A person without a name is a stranger; Temperature 0 means no reading.
     */
    @Message
    public static class DPCameraAIWarmMsg implements Serializable {
        @Index(0)
        public long time;
        @Index(1)
        public int regionType;
        @Index(2)
        public List<Person> persons = new ArrayList<>();

        public DPCameraAIWarmMsg() {
        }

        /**
         * Fills this message from a decoded DP value. Missing or mistyped parts keep their
         * defaults, so persons is never null.
         */
        public void unpack(Value value) {
            persons = new ArrayList<>();
            if (value == null || !value.isArrayValue()) return;
            ArrayValue array = value.asArrayValue();
            if (array.size() > 0 && array.get(0).isIntegerValue()) {
                time = array.get(0).asIntegerValue().getLong();
            }
            if (array.size() > 1 && array.get(1).isIntegerValue()) {
                regionType = array.get(1).asIntegerValue().getInt();
            }
            if (array.size() > 2 && array.get(2).isArrayValue()) {
                for (Value item : array.get(2).asArrayValue()) {
                    if (!item.isArrayValue()) continue;
                    ArrayValue fields = item.asArrayValue();
                    Person person = new Person();
                    if (fields.size() > 0 && fields.get(0).isRawValue()) {
                        person.name = fields.get(0).asRawValue().getString();
                    }
                    if (fields.size() > 1) {
                        Value t = fields.get(1);
                        if (t.isFloatValue()) {
                            person.Temperature = t.asFloatValue().getFloat();
                        } else if (t.isIntegerValue()) {
                            person.Temperature = t.asIntegerValue().getInt();
                        }
                    }
                    persons.add(person);
                }
            }
        }

        @Message
        public static class Person implements Serializable {
            @Index(0)
            public String name;
            @Index(1)
            public float Temperature;

            public Person() {
            }
        }
    }
}
