/*
 * Base location record with an id, name, details, website, phone, category, bearing, keywords,
 * access, address and attributes, each exposed through a getter. Its static deserialize is the
 * shared first step of the subclass deserializers. Given a property name already read, it reads
 * the value into the matching field and returns true. Otherwise it returns false and leaves the
 * reader untouched, so the caller must deal with the value. deserialize never sets attributes.
 */
package com.dorvomex.sdk.maps.implementation;

import android.content.res.Resources;

import com.google.gson.stream.JsonReader;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.Location;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DefaultLocation implements Location {
    protected String id;

    @Override
    public String getId() {
        return id;
    }

    protected String name;

    @Override
    public String getName() {
        return name;
    }

    protected String details;

    @Override
    public String getDetails() {
        return details;
    }

    protected String website;

    @Override
    public String getWebsite() {
        return website;
    }

    protected String phone;

    @Override
    public String getPhone() {
        return phone;
    }

    protected String category;

    @Override
    public String getCategory() {
        return category;
    }

    // Kept as text. For example, a JSON bearing of 90 is stored as "90", because nextString
    // returns a number's string form.
    protected String bearing;

    public String getBearing() {return bearing;}

    protected String keywords;

    @Override
    public String getKeywords() {
        return keywords;
    }

    protected String access;

    @Override
    public String getAccess() {
        return access;
    }

    protected String address;

    @Override
    public String getAddress() {
        return address;
    }

    protected Map<String, String> attributes;

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public boolean hasDetails() {
        // Only null or empty details count as missing, so a details value of " " still counts as
        // details.
        return getDetails() != null
                && getDetails().length() != 0;
    }

    @Override
    public String getNameWithOptionalDetails(Resources resources) {
        // When details exist, the name and details are joined through a string resource. Otherwise
        // the name alone is returned, and it may be null.
        return hasDetails() ?
            resources.getString(
                    R.string.ll_levels_item_floor_hyphen_details,
                    getName(),
                    getDetails()) :
            getName();
    }

    @Override
    public String toString() {
        return String.format("Location [id: %s name: %s]", id, name);
    }

    // The caller must have read the name with nextName so that its value comes next. Matching is
    // exact and case-sensitive, and a null name throws a NullPointerException at the switch.
    public static boolean deserialize(JsonReader in, String name, DefaultLocation retval) throws IOException {
        switch (name) {
            case "id":
                retval.id = in.nextString();
                return true;
            case "name":
                retval.name = in.nextString();
                return true;
            case "details":
                retval.details = in.nextString();
                return true;
            case "website":
                retval.website = in.nextString();
                return true;
            case "phone":
                retval.phone = in.nextString();
                return true;
            case "category":
                retval.category = in.nextString();
                return true;
            case "bearing":
                retval.bearing = in.nextString();
                return true;
            case "keywords":
                retval.keywords = in.nextString();
                return true;
            case "access":
                retval.access = in.nextString();
                return true;
            case "address":
                retval.address = in.nextString();
                return true;
        }
        // The value is not read here, so the caller has to parse or skip it before the next
        // nextName.
        return false;
    }
}
