/*
 * Converts Chinese text to space-separated, lower-case pinyin using GB2312 code ranges. The static
 * block fills pinyinMap with each syllable and the lowest code of its range, in ascending code
 * order. charToPinyin encodes one char as GB2312, turns its two bytes into a negative code and
 * walks the map to the last syllable whose range starts at or below that code. toSpacedPinyin
 * applies this to each char and joins the results. Characters that are not two GB2312 bytes, or
 * whose code lies outside the table's range, pass through unchanged.
 */
package app.pinyin;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public final class PinyinHelper {
    /**
     * Keys are syllables and values are boxed Integer codes. The lookup walks the entries in
     * insertion order, so they must stay sorted by ascending code. Putting a syllable a second
     * time keeps its first position but gives it the new code. The map is public, static and
     * mutable, and the lookup reads it without any locking.
     */
    public static LinkedHashMap pinyinMap = new LinkedHashMap(500);

    static {
        // The first value equals the lower bound tested in charToPinyin: bytes 0xB0 0xA1 give
        // 0xB0A1 = 45217, and 45217 - 65536 = -20319. Each value is where its syllable's range
        // begins, and the range ends one below the next entry's value.
        putPinyin("a", -20319);
        putPinyin("ai", -20317);
        putPinyin("an", -20304);
        putPinyin("ang", -20295);
        putPinyin("ao", -20292);
        putPinyin("ba", -20283);
        putPinyin("bai", -20265);
        putPinyin("ban", -20257);
        putPinyin("bang", -20242);
        putPinyin("bao", -20230);
        // Every code from -20230 to -20052 resolves to bao, because bei at -20051 is the first
        // entry above those codes.
        putPinyin("bei", -20051);
        putPinyin("ben", -20036);
        putPinyin("beng", -20032);
        putPinyin("bi", -20026);
        putPinyin("bian", -20002);
        putPinyin("biao", -19990);
        putPinyin("bie", -19986);
        putPinyin("bin", -19982);
        putPinyin("bing", -19976);
        putPinyin("bo", -19805);
        putPinyin("bu", -19784);
        putPinyin("ca", -19775);
        putPinyin("cai", -19774);
        putPinyin("can", -19763);
        putPinyin("cang", -19756);
        putPinyin("cao", -19751);
        putPinyin("ce", -19746);
        putPinyin("ceng", -19741);
        putPinyin("cha", -19739);
        putPinyin("chai", -19728);
        putPinyin("chan", -19725);
        putPinyin("chang", -19715);
        putPinyin("chao", -19540);
        putPinyin("che", -19531);
        putPinyin("chen", -19525);
        putPinyin("cheng", -19515);
        putPinyin("chi", -19500);
        putPinyin("chong", -19484);
        putPinyin("chou", -19479);
        putPinyin("chu", -19467);
        putPinyin("chuai", -19289);
        putPinyin("chuan", -19288);
        putPinyin("chuang", -19281);
        putPinyin("chui", -19275);
        putPinyin("chun", -19270);
        putPinyin("chuo", -19263);
        putPinyin("ci", -19261);
        putPinyin("cong", -19249);
        putPinyin("cou", -19243);
        putPinyin("cu", -19242);
        putPinyin("cuan", -19238);
        putPinyin("cui", -19235);
        putPinyin("cun", -19227);
        putPinyin("cuo", -19224);
        putPinyin("da", -19218);
        putPinyin("dai", -19212);
        putPinyin("dan", -19038);
        putPinyin("dang", -19023);
        putPinyin("dao", -19018);
        putPinyin("de", -19006);
        putPinyin("deng", -19003);
        putPinyin("di", -18996);
        putPinyin("dian", -18977);
        putPinyin("diao", -18961);
        putPinyin("die", -18952);
        putPinyin("ding", -18783);
        putPinyin("diu", -18774);
        putPinyin("dong", -18773);
        putPinyin("dou", -18763);
        putPinyin("du", -18756);
        putPinyin("duan", -18741);
        putPinyin("dui", -18735);
        putPinyin("dun", -18731);
        putPinyin("duo", -18722);
        putPinyin("e", -18710);
        putPinyin("en", -18697);
        putPinyin("er", -18696);
        putPinyin("fa", -18526);
        putPinyin("fan", -18518);
        putPinyin("fang", -18501);
        putPinyin("fei", -18490);
        putPinyin("fen", -18478);
        putPinyin("feng", -18463);
        putPinyin("fo", -18448);
        putPinyin("fou", -18447);
        putPinyin("fu", -18446);
        putPinyin("ga", -18239);
        putPinyin("gai", -18237);
        putPinyin("gan", -18231);
        putPinyin("gang", -18220);
        putPinyin("gao", -18211);
        putPinyin("ge", -18201);
        putPinyin("gei", -18184);
        putPinyin("gen", -18183);
        putPinyin("geng", -18181);
        putPinyin("gong", -18012);
        putPinyin("gou", -17997);
        putPinyin("gu", -17988);
        putPinyin("gua", -17970);
        putPinyin("guai", -17964);
        putPinyin("guan", -17961);
        putPinyin("guang", -17950);
        putPinyin("gui", -17947);
        putPinyin("gun", -17931);
        putPinyin("guo", -17928);
        putPinyin("ha", -17922);
        putPinyin("hai", -17759);
        putPinyin("han", -17752);
        putPinyin("hang", -17733);
        putPinyin("hao", -17730);
        putPinyin("he", -17721);
        putPinyin("hei", -17703);
        putPinyin("hen", -17701);
        putPinyin("heng", -17697);
        putPinyin("hong", -17692);
        putPinyin("hou", -17683);
        putPinyin("hu", -17676);
        putPinyin("hua", -17496);
        putPinyin("huai", -17487);
        putPinyin("huan", -17482);
        putPinyin("huang", -17468);
        putPinyin("hui", -17454);
        putPinyin("hun", -17433);
        putPinyin("huo", -17427);
        putPinyin("ji", -17417);
        // ji covers every code from -17417 to -17203; jia takes over at -17202.
        putPinyin("jia", -17202);
        putPinyin("jian", -17185);
        putPinyin("jiang", -16983);
        putPinyin("jiao", -16970);
        putPinyin("jie", -16942);
        putPinyin("jin", -16915);
        putPinyin("jing", -16733);
        putPinyin("jiong", -16708);
        putPinyin("jiu", -16706);
        putPinyin("ju", -16689);
        putPinyin("juan", -16664);
        putPinyin("jue", -16657);
        putPinyin("jun", -16647);
        putPinyin("ka", -16474);
        putPinyin("kai", -16470);
        putPinyin("kan", -16465);
        putPinyin("kang", -16459);
        putPinyin("kao", -16452);
        putPinyin("ke", -16448);
        putPinyin("ken", -16433);
        putPinyin("keng", -16429);
        putPinyin("kong", -16427);
        putPinyin("kou", -16423);
        putPinyin("ku", -16419);
        putPinyin("kua", -16412);
        putPinyin("kuai", -16407);
        putPinyin("kuan", -16403);
        putPinyin("kuang", -16401);
        putPinyin("kui", -16393);
        putPinyin("kun", -16220);
        putPinyin("kuo", -16216);
        putPinyin("la", -16212);
        putPinyin("lai", -16205);
        putPinyin("lan", -16202);
        putPinyin("lang", -16187);
        putPinyin("lao", -16180);
        putPinyin("le", -16171);
        putPinyin("lei", -16169);
        putPinyin("leng", -16158);
        putPinyin("li", -16155);
        putPinyin("lia", -15959);
        putPinyin("lian", -15958);
        putPinyin("liang", -15944);
        putPinyin("liao", -15933);
        putPinyin("lie", -15920);
        putPinyin("lin", -15915);
        putPinyin("ling", -15903);
        putPinyin("liu", -15889);
        putPinyin("long", -15878);
        putPinyin("lou", -15707);
        putPinyin("lu", -15701);
        putPinyin("lv", -15681);
        putPinyin("luan", -15667);
        putPinyin("lue", -15661);
        putPinyin("lun", -15659);
        putPinyin("luo", -15652);
        putPinyin("ma", -15640);
        putPinyin("mai", -15631);
        putPinyin("man", -15625);
        putPinyin("mang", -15454);
        putPinyin("mao", -15448);
        putPinyin("me", -15436);
        putPinyin("mei", -15435);
        putPinyin("men", -15419);
        putPinyin("meng", -15416);
        putPinyin("mi", -15408);
        putPinyin("mian", -15394);
        putPinyin("miao", -15385);
        putPinyin("mie", -15377);
        putPinyin("min", -15375);
        putPinyin("ming", -15369);
        putPinyin("miu", -15363);
        putPinyin("mo", -15362);
        putPinyin("mou", -15183);
        putPinyin("mu", -15180);
        putPinyin("na", -15165);
        putPinyin("nai", -15158);
        putPinyin("nan", -15153);
        putPinyin("nang", -15150);
        putPinyin("nao", -15149);
        putPinyin("ne", -15144);
        putPinyin("nei", -15143);
        putPinyin("nen", -15141);
        putPinyin("neng", -15140);
        putPinyin("ni", -15139);
        putPinyin("nian", -15128);
        putPinyin("niang", -15121);
        putPinyin("niao", -15119);
        putPinyin("nie", -15117);
        putPinyin("nin", -15110);
        putPinyin("ning", -15109);
        putPinyin("niu", -14941);
        putPinyin("nong", -14937);
        putPinyin("nu", -14933);
        putPinyin("nv", -14930);
        putPinyin("nuan", -14929);
        putPinyin("nue", -14928);
        putPinyin("nuo", -14926);
        putPinyin("o", -14922);
        putPinyin("ou", -14921);
        putPinyin("pa", -14914);
        putPinyin("pai", -14908);
        putPinyin("pan", -14902);
        putPinyin("pang", -14894);
        putPinyin("pao", -14889);
        putPinyin("pei", -14882);
        putPinyin("pen", -14873);
        putPinyin("peng", -14871);
        putPinyin("pi", -14857);
        putPinyin("pian", -14678);
        putPinyin("piao", -14674);
        putPinyin("pie", -14670);
        putPinyin("pin", -14668);
        putPinyin("ping", -14663);
        putPinyin("po", -14654);
        putPinyin("pu", -14645);
        putPinyin("qi", -14630);
        putPinyin("qia", -14594);
        putPinyin("qian", -14429);
        putPinyin("qiang", -14407);
        putPinyin("qiao", -14399);
        putPinyin("qie", -14384);
        putPinyin("qin", -14379);
        putPinyin("qing", -14368);
        putPinyin("qiong", -14355);
        putPinyin("qiu", -14353);
        putPinyin("qu", -14345);
        putPinyin("quan", -14170);
        putPinyin("que", -14159);
        putPinyin("qun", -14151);
        putPinyin("ran", -14149);
        putPinyin("rang", -14145);
        putPinyin("rao", -14140);
        putPinyin("re", -14137);
        putPinyin("ren", -14135);
        putPinyin("reng", -14125);
        putPinyin("ri", -14123);
        putPinyin("rong", -14122);
        putPinyin("rou", -14112);
        putPinyin("ru", -14109);
        putPinyin("ruan", -14099);
        putPinyin("rui", -14097);
        putPinyin("run", -14094);
        putPinyin("ruo", -14092);
        putPinyin("sa", -14090);
        putPinyin("sai", -14087);
        putPinyin("san", -14083);
        putPinyin("sang", -13917);
        putPinyin("sao", -13914);
        putPinyin("se", -13910);
        putPinyin("sen", -13907);
        putPinyin("seng", -13906);
        putPinyin("sha", -13905);
        putPinyin("shai", -13896);
        putPinyin("shan", -13894);
        putPinyin("shang", -13878);
        putPinyin("shao", -13870);
        putPinyin("she", -13859);
        putPinyin("shen", -13847);
        putPinyin("sheng", -13831);
        // shi covers every code from -13658 to -13612, and shou starts at -13611.
        putPinyin("shi", -13658);
        putPinyin("shou", -13611);
        putPinyin("shu", -13601);
        putPinyin("shua", -13406);
        putPinyin("shuai", -13404);
        putPinyin("shuan", -13400);
        putPinyin("shuang", -13398);
        putPinyin("shui", -13395);
        putPinyin("shun", -13391);
        putPinyin("shuo", -13387);
        putPinyin("si", -13383);
        putPinyin("song", -13367);
        putPinyin("sou", -13359);
        putPinyin("su", -13356);
        putPinyin("suan", -13343);
        putPinyin("sui", -13340);
        putPinyin("sun", -13329);
        putPinyin("suo", -13326);
        putPinyin("ta", -13318);
        putPinyin("tai", -13147);
        putPinyin("tan", -13138);
        putPinyin("tang", -13120);
        putPinyin("tao", -13107);
        putPinyin("te", -13096);
        putPinyin("teng", -13095);
        putPinyin("ti", -13091);
        putPinyin("tian", -13076);
        putPinyin("tiao", -13068);
        putPinyin("tie", -13063);
        putPinyin("ting", -13060);
        putPinyin("tong", -12888);
        putPinyin("tou", -12875);
        putPinyin("tu", -12871);
        putPinyin("tuan", -12860);
        putPinyin("tui", -12858);
        putPinyin("tun", -12852);
        putPinyin("tuo", -12849);
        putPinyin("wa", -12838);
        putPinyin("wai", -12831);
        putPinyin("wan", -12829);
        putPinyin("wang", -12812);
        putPinyin("wei", -12802);
        putPinyin("wen", -12607);
        putPinyin("weng", -12597);
        putPinyin("wo", -12594);
        putPinyin("wu", -12585);
        putPinyin("xi", -12556);
        putPinyin("xia", -12359);
        putPinyin("xian", -12346);
        putPinyin("xiang", -12320);
        putPinyin("xiao", -12300);
        putPinyin("xie", -12120);
        putPinyin("xin", -12099);
        putPinyin("xing", -12089);
        putPinyin("xiong", -12074);
        putPinyin("xiu", -12067);
        putPinyin("xu", -12058);
        putPinyin("xuan", -12039);
        putPinyin("xue", -11867);
        putPinyin("xun", -11861);
        putPinyin("ya", -11847);
        putPinyin("yan", -11831);
        putPinyin("yang", -11798);
        putPinyin("yao", -11781);
        putPinyin("ye", -11604);
        putPinyin("yi", -11589);
        putPinyin("yin", -11536);
        putPinyin("ying", -11358);
        putPinyin("yo", -11340);
        putPinyin("yong", -11339);
        putPinyin("you", -11324);
        putPinyin("yu", -11303);
        putPinyin("yuan", -11097);
        putPinyin("yue", -11077);
        putPinyin("yun", -11067);
        putPinyin("za", -11055);
        putPinyin("zai", -11052);
        putPinyin("zan", -11045);
        putPinyin("zang", -11041);
        putPinyin("zao", -11038);
        putPinyin("ze", -11024);
        putPinyin("zei", -11020);
        putPinyin("zen", -11019);
        putPinyin("zeng", -11018);
        putPinyin("zha", -11014);
        putPinyin("zhai", -10838);
        putPinyin("zhan", -10832);
        putPinyin("zhang", -10815);
        putPinyin("zhao", -10800);
        putPinyin("zhe", -10790);
        putPinyin("zhen", -10780);
        putPinyin("zheng", -10764);
        putPinyin("zhi", -10587);
        putPinyin("zhong", -10544);
        putPinyin("zhou", -10533);
        putPinyin("zhu", -10519);
        putPinyin("zhua", -10331);
        putPinyin("zhuai", -10329);
        putPinyin("zhuan", -10328);
        putPinyin("zhuang", -10322);
        putPinyin("zhui", -10315);
        putPinyin("zhun", -10309);
        putPinyin("zhuo", -10307);
        putPinyin("zi", -10296);
        putPinyin("zong", -10281);
        putPinyin("zou", -10274);
        putPinyin("zu", -10270);
        putPinyin("zuan", -10262);
        putPinyin("zui", -10260);
        putPinyin("zun", -10256);
        // The last entry: codes from -10254 up to the upper bound -10247 (0xD7F9 - 65536) all
        // resolve to zuo, and higher codes never reach the table.
        putPinyin("zuo", -10254);
    }

    /**
     * Adds or replaces one entry. The int is boxed because the raw map holds objects, and
     * charToPinyin later unboxes it with a cast.
     */
    public static void putPinyin(String key, int gbCode) {
        pinyinMap.put(key, new Integer(gbCode));
    }

    /**
     * The syllable of a GB2312 first-level hanzi: the last table entry whose code is not above the
     * character's GB2312 code minus 65536. Any other character is returned as it is.
     */
    public static String charToPinyin(char c) {
        String text = String.valueOf(c);
        byte[] bytes;
        try {
            // String.getBytes with a charset name throws UnsupportedEncodingException only when
            // the platform lacks that charset, and in that case the char comes back as it is.
            bytes = text.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
        // ASCII letters, digits and spaces encode to a single byte in GB2312, so they return here
        // unchanged and survive in mixed text.
        if (bytes.length < 2) {
            return text;
        }
        // Masking with 0xff undoes Java's sign extension of each byte before the two are joined
        // big-endian. Subtracting 65536 puts the code on the table's scale: bytes 0xB0 0xC5 give
        // 45253, and 45253 - 65536 = -20283, the value stored for ba.
        int code = ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff)) - 65536;
        // Without the upper test, any higher code such as -5000 would resolve to zuo, since every
        // entry is at or below it. A code below -20319 would return the text either way, because
        // the loop stops at the first entry.
        if (code < -20319 || code > -10247) {
            return text;
        }
        // Once past the range test, the first entry is always at or below the code, so this
        // initial value is always replaced.
        String result = text;
        // A linear scan. For code -20300, a (-20319), ai (-20317) and an (-20304) are each at or
        // below it and each overwrites result. ang (-20295) is above it, so the scan stops and
        // returns an. Later syllables cost more steps.
        for (Object entry : pinyinMap.entrySet()) {
            java.util.Map.Entry pair = (java.util.Map.Entry) entry;
            // Stopping at the first larger value is right only because the values ascend; an entry
            // out of order would end the scan early.
            if ((Integer) pair.getValue() > code) {
                break;
            }
            result = (String) pair.getKey();
        }
        return result;
    }

    // Converts each character with charToPinyin, joins the results with spaces and lower-cases them
    public static String toSpacedPinyin(String pinyin) {
        // A null input gives an empty string rather than an exception.
        if (pinyin == null) {
            return "";
        }
        // An empty string skips the loop and comes back empty after lower-casing.
        if (pinyin.length() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < pinyin.length(); i++) {
                stringBuffer.append(charToPinyin(pinyin.charAt(i)));
                // A space goes between every pair of neighbouring results, plain characters
                // included, so "ab" becomes "a b".
                if (i != pinyin.length() - 1) {
                    stringBuffer.append(" ");
                }
            }
            pinyin = stringBuffer.toString();
        }
        if (pinyin == null) {
            return "";
        }
        // The whole joined string is lower-cased with the default locale. The syllables are
        // already lower-case, so this only changes Latin capitals and other characters that passed
        // through.
        return pinyin.toLowerCase();
    }

}
