/*
 * Reads the phone-number rows of the contacts provider, groups them by contact, and sorts the
 * contacts by a pinyin key. getPingYin makes that key and is public, so other code can sort names
 * the same way.
 */
package com.pelmetor.app.dgw.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pelmetor.app.dgw.model.ContactBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactUtil {

    /**
     * Every contact that has a phone number, with all its numbers, sorted by the pinyin of the
     * name. Needs READ_CONTACTS.
     */
    public static List<ContactBean> findAllContacts(Context context) {
        // The provider returns one row per phone number. Keying by contact id merges a contact's
        // rows into one bean, and the linked map keeps first-seen order until the sort.
        Map<String, ContactBean> contacts = new LinkedHashMap<>();
        // The projection order fixes the column indexes used below: 0 is the contact id, 1 the
        // name and 2 the number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor skips the loop and yields an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    ContactBean bean = contacts.get(id);
                    if (bean == null) {
                        bean = new ContactBean(cursor.getString(1));
                        contacts.put(id, bean);
                    }
                    // digits and + only: the number is later sent as "name-number"
                    bean.addPhoneNumber(cursor.getString(2).replaceAll("[^0-9+]", ""));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        List<ContactBean> list = new ArrayList<>(contacts.values());
        // Collections.sort is stable, so contacts with equal keys keep provider order. The key is
        // recomputed on every comparison.
        Collections.sort(list, new Comparator<ContactBean>() {
            @Override
            public int compare(ContactBean lhs, ContactBean rhs) {
                // compareTo works on char codes, and non-Chinese letters keep their case. So "Bob"
                // ('B' is 66) sorts before "an" ('a' is 97).
                return getPingYin(lhs.getName()).compareTo(getPingYin(rhs.getName()));
            }
        });
        return list;
    }

    /**
     * The name with each Chinese character replaced by its lower-case pinyin without tone;
     * other characters are kept.
     */
    public static String getPingYin(String name) {
        // Lower case without tone marks makes "张三" become "zhangsan".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns null for a character with no pinyin, such as a Latin letter or digit, so
                // the character itself is kept: "A张" becomes "Azhang".
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Thrown only for an invalid format combination. The character is then kept as it
                // is.
                e.printStackTrace();
            }
            // A character with several readings has several entries, and only the first is used.
            if (pinyin != null && pinyin.length > 0)
                sb.append(pinyin[0]);
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
