/*
 * Loads the bank and region lists once from the assets and answers lookups over them. Lists for
 * spinners come from getNames, which may put the localized placeholder first. Lookups go the other
 * way, from a Chinese name to its index, and the Cn/En getters turn an index back into a name. A
 * city is always addressed by its province's index plus its own.
 */
package com.galvedor.neptune.model;

import android.content.Context;

import com.galvedor.neptune.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Banks, provinces and cities the payout details can name, read from a JSON file in the assets.
 * An id is the position in its list (a city's within its province); -1 stands for no entry, such
 * as the placeholder that the lists may start with.
 */
public class BanksData {

    private static final String GOREMIT_FILE_NAME = "goremit_banks.json";

    private final GoRemit goRemit;

    public BanksData(Context context) {
        // try-with-resources closes the asset stream whether parsing succeeds or not.
        try (Reader reader = new InputStreamReader(context.getAssets().open(GOREMIT_FILE_NAME), StandardCharsets.UTF_8)) {
            goRemit = new Gson().fromJson(reader, GoRemit.class);
        } catch (IOException e) {
            // A missing or unreadable asset stops construction with an unchecked exception instead
            // of leaving goRemit unset.
            throw new IllegalStateException("Can not read " + GOREMIT_FILE_NAME, e);
        }

        // Set after parsing because the field is transient, and Gson skips transient fields.
        goRemit.placeholder = context.getString(R.string.payments_details_goremit_label_select);
    }

    public GoRemit getGoRemit() {
        return goRemit;
    }

    public static class Name {
        String cn;
        String en;
    }

    public static class Province extends Name {
        List<Name> cities;
    }

    /**
     * Lists show the Chinese names, which are also the names looked up.
     */
    public static class GoRemit {
        private List<Name> banks;
        private List<Province> provinces;
        private transient String placeholder;

        public ArrayList<String> getBankNames(boolean withPlaceholder) {
            return getNames(banks, withPlaceholder);
        }

        public ArrayList<String> getProvinceNames(boolean withPlaceholder) {
            return getNames(provinces, withPlaceholder);
        }

        /**
         * An unknown province, or none, has no cities.
         */
        public ArrayList<String> getCityNamesByProvince(String provinceName, boolean withPlaceholder) {
            int provinceId = getProvinceIdByName(provinceName);
            // Guards the -1 of an unknown province, which provinces.get would reject.
            List<Name> cities = provinceId == -1 ? Collections.<Name>emptyList() : provinces.get(provinceId).cities;

            return getNames(cities, withPlaceholder);
        }

        public boolean doesCityBelongToProvince(String cityName, String provinceName) {
            int provinceId = getProvinceIdByName(provinceName);

            // The && keeps getCityIdByName from being called with -1.
            return provinceId != -1 && getCityIdByName(provinceId, cityName) != -1;
        }

        public int getBankIdByName(String name) {
            return getId(banks, name);
        }

        public int getProvinceIdByName(String name) {
            return getId(provinces, name);
        }

        public int getCityIdByName(int provinceId, String name) {
            // provinceId must be a valid index; -1 or one past the end throws
            // IndexOutOfBoundsException, as in the four name getters below.
            return getId(provinces.get(provinceId).cities, name);
        }

        public String getProvinceNameCn(int provinceId) {
            return provinces.get(provinceId).cn;
        }

        public String getProvinceNameEn(int provinceId) {
            return provinces.get(provinceId).en;
        }

        public String getCityNameCn(int provinceId, int cityId) {
            return provinces.get(provinceId).cities.get(cityId).cn;
        }

        public String getCityNameEn(int provinceId, int cityId) {
            return provinces.get(provinceId).cities.get(cityId).en;
        }

        private ArrayList<String> getNames(List<? extends Name> entries, boolean withPlaceholder) {
            ArrayList<String> names = new ArrayList<>();

            // With the placeholder, every name sits one slot after its id: banks [A, B] give
            // [placeholder, A, B], and B, with id 1, is at position 2.
            if (withPlaceholder) {
                names.add(placeholder);
            }

            for (Name entry : entries) {
                names.add(entry.cn);
            }

            return names;
        }

        private static int getId(List<? extends Name> entries, String name) {
            for (int i = 0; i < entries.size(); i++) {
                // Exact, case-sensitive match on the Chinese name; the first of any duplicates
                // wins, and a null name never matches.
                if (entries.get(i).cn.equals(name)) {
                    return i;
                }
            }

            return -1;
        }
    }
}
