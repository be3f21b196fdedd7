/*
 * Fixed set of Japanese prefecture values plus a catch-all, built as a class with a private
 * constructor so no other instances can be made. Each constant takes its ordinal from a static
 * counter as the static fields initialize in textual order, so HOKKAIDO is 0 and OTHERS is 47.
 * compareTo sorts by that ordinal, VALUES lists every constant in the same order, and readResolve
 * maps a deserialized copy back to the matching constant so identity comparison keeps working.
 */
package prisavia.data;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Prefecture implements Comparable,Serializable {
    /**
     * Incremented once per constructed instance, giving 0, 1, 2 and so on in declaration order;
     * inserting a constant anywhere but the end shifts every later ordinal, including those held
     * in serialized data.
     */
    private static int nextOrdinal = 0;
    private final String name;
    /**
     * A non-transient field, so default serialization writes it and readResolve can use it as an
     * index.
     */
    private final int ordinal = nextOrdinal++;

    private Prefecture(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * 定義順で比較する。
     */
    public int compareTo ( Object obj ) {
        // Ordinals lie between 0 and 47, so the subtraction cannot overflow; e.g. TOKYO (12)
        // against OSAKA (26) gives -14. A non-Prefecture argument throws ClassCastException.
        return ordinal - ((Prefecture)obj).ordinal;
    }

    // 都道府県の定義
    public static final Prefecture HOKKAIDO = new Prefecture("北海道");
    public static final Prefecture AOMORI = new Prefecture("青森県");
    public static final Prefecture IWATE = new Prefecture("岩手県");
    public static final Prefecture MIYAGI = new Prefecture("宮城県");
    public static final Prefecture AKITA = new Prefecture("秋田県");
    public static final Prefecture YAMAGATA = new Prefecture("山形県");
    public static final Prefecture FUKUSHIMA = new Prefecture("福島県");
    public static final Prefecture IBARAKI = new Prefecture("茨城県");
    public static final Prefecture TOCHIGI = new Prefecture("栃木県");
    public static final Prefecture GUNMA = new Prefecture("群馬県");
    public static final Prefecture SAITAMA = new Prefecture("埼玉県");
    public static final Prefecture CHIBA = new Prefecture("千葉県");
    public static final Prefecture TOKYO = new Prefecture("東京都");
    public static final Prefecture KANAGAWA = new Prefecture("神奈川県");
    public static final Prefecture SHIZUOKA = new Prefecture("静岡県");
    public static final Prefecture YAMANASHI = new Prefecture("山梨県");
    public static final Prefecture NAGANO = new Prefecture("長野県");
    public static final Prefecture NIIGATA = new Prefecture("新潟県");
    public static final Prefecture TOYAMA = new Prefecture("富山県");
    public static final Prefecture ISHIKAWA = new Prefecture("石川県");
    public static final Prefecture FUKUI = new Prefecture("福井県");
    public static final Prefecture GIFU = new Prefecture("岐阜県");
    public static final Prefecture AICHI = new Prefecture("愛知県");
    public static final Prefecture MIE = new Prefecture("三重県");
    public static final Prefecture SHIGA = new Prefecture("滋賀県");
    public static final Prefecture KYOTO = new Prefecture("京都府");
    public static final Prefecture OSAKA = new Prefecture("大阪府");
    public static final Prefecture HYOGO = new Prefecture("兵庫県");
    public static final Prefecture NARA = new Prefecture("奈良県");
    public static final Prefecture WAKAYAMA = new Prefecture("和歌山県");
    public static final Prefecture TOTTORI = new Prefecture("鳥取県");
    public static final Prefecture SHIMANE = new Prefecture("島根県");
    public static final Prefecture OKAYAMA = new Prefecture("岡山県");
    public static final Prefecture HIROSHIMA = new Prefecture("広島県");
    public static final Prefecture YAMAGUCHI = new Prefecture("山口県");
    public static final Prefecture TOKUSHIMA = new Prefecture("徳島県");
    public static final Prefecture KAGAWA = new Prefecture("香川県");
    public static final Prefecture EHIME = new Prefecture("愛媛県");
    public static final Prefecture KOCHI = new Prefecture("高知県");
    public static final Prefecture FUKUOKA = new Prefecture("福岡県");
    public static final Prefecture SAGA = new Prefecture("佐賀県");
    public static final Prefecture NAGASAKI = new Prefecture("長崎県");
    public static final Prefecture KUMAMOTO = new Prefecture("熊本県");
    public static final Prefecture OITA = new Prefecture("大分県");
    public static final Prefecture MIYAZAKI = new Prefecture("宮崎県");
    public static final Prefecture KAGOSHIMA = new Prefecture("鹿児島県");
    public static final Prefecture OKINAWA = new Prefecture("沖縄県");
    public static final Prefecture OTHERS = new Prefecture("その他");
    
    // 値の配列を作成する。（Singleton を実現するため）
    private static final Prefecture[] PRIVATE_VALUES = { HOKKAIDO, AOMORI, IWATE, MIYAGI, AKITA, YAMAGATA, FUKUSHIMA, 
    IBARAKI, TOCHIGI, GUNMA, SAITAMA, CHIBA, TOKYO, KANAGAWA, SHIZUOKA, YAMANASHI, NAGANO, NIIGATA, TOYAMA, 
    ISHIKAWA, FUKUI, GIFU, AICHI, MIE, SHIGA, KYOTO, OSAKA, HYOGO, NARA, WAKAYAMA, 
    TOTTORI, SHIMANE, OKAYAMA, HIROSHIMA, YAMAGUCHI, TOKUSHIMA, KAGAWA, EHIME, KOCHI, FUKUOKA, SAGA, NAGASAKI, KUMAMOTO, OITA, MIYAZAKI, KAGOSHIMA, OKINAWA, OTHERS };

    /**
     * Exposed as an unmodifiable view in ordinal order, so callers can iterate it but not change
     * it.
     */
    public static final List VALUES  = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    /**
     * シリアライズ対応のために必要
     */
    private Object readResolve() throws ObjectStreamException {
    	// Works only while PRIVATE_VALUES lists the constants in declaration order: a stream
    	// carrying ordinal 12 resolves to PRIVATE_VALUES[12], which is TOKYO.
    	return PRIVATE_VALUES[ordinal]; // Canonicalize
    }
}
