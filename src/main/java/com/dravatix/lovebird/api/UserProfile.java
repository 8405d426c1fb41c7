/*
 * Data model of a user profile that Gson fills from JSON, with nested types for traits, question
 * answers and media items whose fields follow their @SerializedName keys. A profile is built
 * either from the JSON string in an ApiHaremUser's extraData or from a raw map, which is turned
 * into a JSON tree and then into text. toGsonString writes a profile back out. getProfilePicture
 * picks the picture to show from the first media entry.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.api.harem.ApiHaremUser;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Date;
import java.util.Map;

public class UserProfile {
    /**
     * Integer codes for the gender field. A profile without a gender key keeps the int default 0,
     * which matches neither code.
     */
    public static final int USER_GENDER_MALE = 1;
    public static final int USER_GENDER_FEMALE = 2;

    public static final String USER_SMOKING = "smoking";
    public static final String USER_DRINKING = "drinking";
    public static final String USER_IN_BED = "in_bed";
    public static final String USER_HEIGHT = "height";
    public static final String USER_HOROSCOPE = "horoscope";
    public static final String USER_RELATIONSHIP = "relationship";

    /**
     * Codes for UserMedia.type; getProfilePicture compares with the literal 2, the same value as
     * USER_MEDIA_VIDEO.
     */
    public static final int USER_MEDIA_PHOTO = 1;
    public static final int USER_MEDIA_VIDEO = 2;

    /**
     * One attribute of the profile. valueInt and valueString are separate fields, and a missing
     * value_int stays 0, so a 0 cannot be told apart from an absent number.
     */
    public class UserTrait {
        @SerializedName(value="name")
        public String name;
        @SerializedName(value="type")
        public String type;
        @SerializedName(value="value_int")
        public int valueInt;
        @SerializedName(value="value_string")
        public String valueString;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getValueInt() {
            return valueInt;
        }

        public String getValueString() {
            return valueString;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValueInt(int valueInt) {
            this.valueInt = valueInt;
        }

        public void setValueString(String valueString) {
            this.valueString = valueString;
        }
    }

    /**
     * An answered profile question. The class is package-private although getQuestions and
     * setQuestions are public, so code outside this package cannot name the element type.
     */
    class UserQuestion {
        @SerializedName(value="answer_string")
        public String answer_string;
        @SerializedName(value="id")
        public String id;
        @SerializedName(value="question")
        public String question;
        @SerializedName(value="type")
        public String type;

        public String getAnswer_string() {
            return answer_string;
        }

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public String getType() {
            return type;
        }

        public void setAnswer_string(String answer_string) {
            this.answer_string = answer_string;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    @SerializedName(value="bio")
    public String bio;

    @SerializedName(value="birthday")
    public Date birthday;

    @SerializedName(value="education")
    public String education;

    @SerializedName(value="first_name")
    public String first_name;

    @SerializedName(value="gender")
    public int gender;

    @SerializedName(value="highlight")
    public String highlight;

    /**
     * The JSON key is id, but the Java field and its accessors use uid.
     */
    @SerializedName(value="id")
    public String uid;

    @SerializedName(value="location")
    public String location;

    @SerializedName(value="media")
    public UserMedia[] media;

    @SerializedName(value="name")
    public String name;

    @SerializedName(value="questions")
    public UserQuestion[] questions;

    @SerializedName(value="traits")
    public UserTrait[] traits;

    @SerializedName(value="work_company")
    public String workCompany;

    @SerializedName(value="work_title")
    public String workTitle;

    /**
     * Stays false when the data carries no verified key.
     */
    @SerializedName(value="verified")
    public boolean verified = false;

    public String getBio() {
        return bio;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getEducation() {
        return education;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getGender() {
        return gender;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getLocation() {
        return location;
    }

    public UserMedia[] getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public UserQuestion[] getQuestions() {
        return questions;
    }

    public UserTrait[] getTraits() {
        return traits;
    }

    public String getUid() {
        return uid;
    }

    public String getWorkCompany() {
        return workCompany;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMedia(UserMedia[] media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestions(UserQuestion[] questions) {
        this.questions = questions;
    }

    public void setTraits(UserTrait[] traits) {
        this.traits = traits;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWorkCompany(String workCompany) {
        this.workCompany = workCompany;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    /**
     * A photo or video entry. getProfilePicture returns thumbnail when type is 2 and url for any
     * other type.
     */
    public class UserMedia {
        @SerializedName(value="id")
        public String id;

        @SerializedName(value="thumbnail")
        public String thumbnail;

        @SerializedName(value="type")
        public int type;

        @SerializedName(value="url")
        public String url;

        public String getId() {
            return id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Serialized under lastSubID like the server fields, so a value set here is written out by
     * toGsonString and read back when that JSON is parsed again.
     */
    @SerializedName(value="lastSubID")
    private String lastSubID = null;
    public void setLastSubID(String str) {
        lastSubID = str;
    }
    public String getLastSubID() {
        return lastSubID;
    }

    /**
     * Returns null when api is null or its extraData is null; otherwise extraData is parsed as
     * profile JSON.
     */
    public static UserProfile fromAPIHaremUser(ApiHaremUser api) {
        String jsonString = api!=null ? api.extraData : null;
        if (jsonString==null) return null;
        TypeToken<UserProfile> token = new TypeToken<UserProfile>() {};
        return CommonUtils.fromJson(jsonString, token.getType());
    }

    public static UserProfile fromMap(Map<String, Object> drData) {
        TypeToken<UserProfile> token = new TypeToken<UserProfile>() {};
        // The map goes to a JSON tree, then to text, then to a UserProfile. Nothing here catches
        // exceptions, so any conversion error reaches the caller, unlike PaymentStatus.fromData.
        return CommonUtils.fromJson(CommonUtils.toJsonTree(drData).toString(), token.getType());
    }

    /**
     * Only the first media entry is considered: for type 2 its thumbnail is returned, for any
     * other type its url. Null or empty text gives null without trying later entries. Example:
     * media [{type:2, thumbnail:""}, {type:1, url:"u"}] returns null.
     */
    public String getProfilePicture() {
        if (getMedia()!=null && getMedia().length>0 && getMedia()[0]!=null) {
            if (getMedia()[0].type==2) {
                if (!CommonUtils.isNullOrEmpty(getMedia()[0].getThumbnail()))
                    return getMedia()[0].getThumbnail();
            } else {
                if (!CommonUtils.isNullOrEmpty(getMedia()[0].getUrl()))
                    return getMedia()[0].getUrl();
            }
        }
        return null;
    }

    public String toGsonString() {
        return CommonUtils.toJson(this);
    }
}
