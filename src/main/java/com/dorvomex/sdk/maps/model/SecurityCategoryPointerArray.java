/*
 * Turns a JSON object that maps security category ids to arrays of security type ids into
 * SecurityCategory objects. Each id is resolved against a full catalogue of categories given to
 * the deserializer's constructor. read builds new SecurityCategory and SecurityType objects that
 * carry only the selected types, and it calls only getters on the catalogue entries. If any id is
 * missing from the catalogue, the whole read stops with an IOException. write emits the selected
 * ids again, nested under a securityCategories key.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SecurityCategoryPointerArray {

    /**
     * Filled only by the deserializer's read, which reaches this private field directly because
     * the adapter is a nested class. The list starts empty, so an empty JSON object gives an empty
     * list.
     */
    private List<SecurityCategory> securityCategories = new ArrayList<>();

    public List<SecurityCategory> getSecurityCategories() {
        // Returns the live list, not a copy, so changes a caller makes to it show up here.
        return this.securityCategories;
    }

    public static class SecurityCategoryPointerArrayDeserializer extends TypeAdapter<SecurityCategoryPointerArray> {

        /**
         * Catalogue that every incoming id is looked up in. It is kept by reference, so it must be
         * filled before read is called.
         */
        private List<SecurityCategory> securityCategoriesAll;

        public SecurityCategoryPointerArrayDeserializer(List<SecurityCategory> securityCategories) {
            this.securityCategoriesAll = securityCategories;
        }

        @Override
        public SecurityCategoryPointerArray read(JsonReader jsonReader) throws IOException {
            SecurityCategoryPointerArray returnValue = new SecurityCategoryPointerArray();

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String securityCategoryId = jsonReader.nextName();

                // Example: for {"security":["clear","tsapre"]} this finds the catalogue category
                // "security", and the types are then searched only inside that category. A type id
                // that belongs to another category therefore fails.
                SecurityCategory securityCategory = findAndCopySecurityCategoryForId(securityCategoryId, this.securityCategoriesAll);

                // The new category holds only the id and is added before its types are read. Its
                // type list is attached after the array closes.
                SecurityCategory securityCategoryToInsert = new SecurityCategory();
                securityCategoryToInsert.setId(securityCategory.getId());
                returnValue.securityCategories.add(securityCategoryToInsert);

                List<SecurityType> securityTypeList = new ArrayList<>();

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    String securityTypeId = jsonReader.nextString();

                    SecurityType securityType = findSecurityTypeForId(securityTypeId, securityCategory.getTypes());

                    // Copies the id, default flag and display text into a new object, so the
                    // catalogue's SecurityType is only read.
                    SecurityType securityTypeToInsert = new SecurityType();
                    securityTypeToInsert.setId(securityType.getId());
                    securityTypeToInsert.setDefault(securityType.getIsDefault());
                    securityTypeToInsert.setDisplayText(securityType.getDisplayText());
                    securityTypeList.add(securityTypeToInsert);
                }
                jsonReader.endArray();

                securityCategoryToInsert.setTypes(securityTypeList);
            }

            jsonReader.endObject();
            return returnValue;
        }

        /**
         * Linear search by exact string match that returns the first hit. Every catalogue entry's
         * getId() must be non-null, or equals is called on null and throws NullPointerException.
         */
        private SecurityType findSecurityTypeForId(String securityTypeId, List<SecurityType> securityTypes) throws IOException {
            for(SecurityType securityType : securityTypes) {
                if(securityType.getId().equals(securityTypeId)) {
                    return(securityType);
                }
            }
            throw(new IOException("SecurityCategoryPointerArrayDeserializer expected to find SecurityType with securityTypeId=|"+securityTypeId+"|"));
        }

        /**
         * Returns the catalogue instance itself, and read does the copying. The IOException
         * propagates out of read and ends the whole parse.
         */
        private SecurityCategory findAndCopySecurityCategoryForId(String securityCategoryId, List<SecurityCategory> securityCategories) throws IOException {
            for(SecurityCategory securityCategoriesItr : securityCategories) {
                if(securityCategoriesItr.getId().equals(securityCategoryId)) {
                    return(securityCategoriesItr);
                }
            }
            throw(new IOException("SecurityCategoryPointerArrayDeserializer expected to find SecurityCategory with securityCategoryId=|"+securityCategoryId+"|"));
        }

        @Override
        public void write(JsonWriter jsonWriter, SecurityCategoryPointerArray securityCategoryPointerArray) throws IOException {
            // For one category with two types the output is
            // {"securityCategories":{"security":["clear","tsapre"]}}. Only ids are written, not
            // display text or default flags.
            jsonWriter.beginObject();
            jsonWriter.name("securityCategories");
                jsonWriter.beginObject();
                    for(SecurityCategory securityCategory : securityCategoryPointerArray.securityCategories) {
                        jsonWriter.name(securityCategory.getId());
                        jsonWriter.beginArray();
                            for(SecurityType securityType : securityCategory.getTypes()) {
                                jsonWriter.value(securityType.getId());
                            }
                        jsonWriter.endArray();
                    }
                jsonWriter.endObject();
            jsonWriter.endObject();
        }
    }

}
