/*
 * Checks the helpers the app's jobs call, without any screen: phone and password checks, JSONParse
 * into City objects, DBhelper area lookups over the app's area data, PayResult parsing and
 * SignUtils signing. Each test feeds fixed inputs and compares fixed outputs, so no server or
 * looper is involved; DBhelper only needs the Robolectric application as its context.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.app.jsonparse.JSONParse;
import com.selratia.Backend;
import com.selratia.data.entity.City;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: input checks, JSON parsing, the area data, pay results and signing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void phonesAndPasswordsAreCheckedAsTheScreensRefuseThem() {
        // Spaces and a +86- prefix are accepted around eleven digits. A number starting 12, one of
        // ten digits, and the empty string are refused.
        assertTrue(RegularHelper.isPhoneNumber("138 0013 8000"));
        assertTrue(RegularHelper.isPhoneNumber("+86-13800138000"));
        assertFalse(RegularHelper.isPhoneNumber("12800138000"));
        assertFalse(RegularHelper.isPhoneNumber("1380013800"));
        assertFalse(RegularHelper.isPhoneNumber(""));
        // formatPhone trims the ends and drops the dashes, leaving the bare eleven digits.
        assertEquals("13800138000", RegularHelper.formatPhone(" 138-0013-8000 "));

        // The bounds are inclusive lengths: six characters pass, five and eleven fail, and an
        // inner space fails even at a valid length of seven.
        assertTrue(RegularHelper.isValidPassword("abc123", 6, 10));
        assertFalse(RegularHelper.isValidPassword("abc12", 6, 10));
        assertFalse(RegularHelper.isValidPassword("abcdef12345", 6, 10));
        assertFalse(RegularHelper.isValidPassword("abc 123", 6, 10));
        assertEquals("12ab", RegularHelper.filterInput(" 12-ab "));
    }

    @Test
    public void jsonParseReadsObjectsAndListsAndLimits() {
        City city = JSONParse.parseObject("{\"cityName\":\"北京\",\"sign\":\"b\",\"lat\":39.9}", City.class);
        assertEquals("北京", city.cityName);
        assertEquals(39.9, city.lat, 0.0001);
        String cities = "[{\"cityName\":\"北京\"},{\"cityName\":\"上海\"},{\"cityName\":\"广州\"}]";
        assertEquals(3, JSONParse.parseList(cities, City.class).size());
        // parseArrayLimited keeps the first two elements in array order, so index 1 is the second
        // city of the string.
        List<City> two = JSONParse.parseArrayLimited(cities, City.class, 2);
        assertEquals("上海", two.get(1).cityName);
        assertEquals(2, two.size());
        // An empty string gives null, not an empty list.
        assertNull(JSONParse.parseList("", City.class));
    }

    @Test
    public void areasAreLookedUpByTheirParentCode() {
        DBhelper db = new DBhelper(Backend.context());
        ArrayList<Area> provinces = db.getProvinces();
        assertEquals("北京市", provinces.get(0).getName());
        // Cities are found by their province's code. Districts are read by position, so the order
        // of the data matters. An unknown code gives an empty list, not null.
        ArrayList<Area> cities = db.getCities("440000");
        assertEquals(2, cities.size());
        assertEquals("广州市", cities.get(0).getName());
        assertEquals("天河区", db.getDistricts("440100").get(1).getName());
        assertTrue(db.getDistricts("999999").isEmpty());
        assertEquals(4, db.getCityList().size());
    }

    @Test
    public void payResultsAreReadByStatusAndOrdersSignedWithTheGivenKey() throws Exception {
        // Each field is read from the braces after its key; result keeps its quotes and ampersand,
        // and a null string leaves the status empty.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&sign=\"x\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"1\"&sign=\"x\"", paid.getResult());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户中途取消};result={}").getResultStatus());
        assertEquals("", new PayResult(null).getResultStatus());

        // A fresh RSA pair per run: the private key goes in as Base64 of its encoded form, and the
        // Base64 signature must verify as SHA1withRSA over the same UTF-8 text with the public
        // half.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
        String signed = SignUtils.sign("partner=\"1\"&total_fee=\"2\"", key);
        Signature check = Signature.getInstance("SHA1WithRSA");
        check.initVerify(keys.getPublic());
        check.update("partner=\"1\"&total_fee=\"2\"".getBytes("UTF-8"));
        assertTrue(check.verify(Base64.decode(signed, Base64.DEFAULT)));
        // Text that is no key gives null instead of an exception.
        assertNull(SignUtils.sign("x", "not a key"));
    }
}
