/*
 * Turns a display name into a lowercase, underscore-joined ID fragment, entirely offline. On first
 * use, ensureLoaded fills the shared static word map from the built-in pairs. If the classpath
 * resource is present, readPinyin also fills a per-character pinyin map. slugify then walks the
 * name left to right, taking the longest matching word, else the character's pinyin, else a
 * lowercased ASCII letter or digit, and drops everything else. append joins the parts, and the
 * result is capped at 40 characters.
 */
package com.dalvovex.bee;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 把中文名字转成安全的英文（拼音风格）ID片段——全程离线。
 *
 * <p>算法：最大正向匹配 ——
 * 1) 先按最长匹配查内置词组（如"蜂"→bee、"红石"→redstone）；
 * 2) 再把剩下字符转拼音（查 /dalvovex/pinyin.tsv），
 *    未收录的字符直接丢弃（不能转写就不放回，绝不生成乱码 id）；
 * 3) 英文字母/数字转小写保留。
 *
 * <p>无网络、无库依赖；拼音表缺失时退化为「只保留能识别的部分」。
 */
public final class ChineseSlug {
    // ---- 内置常用词组（直接给语义英文）----
    private static final String[][] WORD_PAIRS = {
        // 资源
        {"钻石","diamond"},{"黄金","gold"},{"红石","redstone"},{"青金石","lapis"},
        {"绿宝石","emerald"},{"紫水晶","amethyst"},{"石英","quartz"},{"煤炭","coal"},
        {"木炭","charcoal"},{"萤石","glowstone"},{"黑曜石","obsidian"},{"下界","nether"},
        {"地狱","nether"},{"末地","end"},{"末影","ender"},{"灵魂","soul"},
        // 金属
        {"铁","iron"},{"钢","steel"},{"金","gold"},{"银","silver"},{"铜","copper"},
        {"锡","tin"},{"铅","lead"},{"铝","aluminum"},{"镍","nickel"},{"钛","titanium"},
        {"钨","tungsten"},{"铀","uranium"},{"锌","zinc"},{"铂","platinum"},{"煤","coal"},
        {"玻璃","glass"},{"黏土","clay"},{"陶土","terracotta"},{"砖","brick"},
        // 方块
        {"原木","log"},{"木板","planks"},{"树叶","leaves"},{"木头","wood"},{"树","tree"},
        {"石头","stone"},{"圆石","cobblestone"},{"深板岩","deepslate"},{"泥土","dirt"},
        {"沙子","sand"},{"草","grass"},{"花","flower"},{"种子","seeds"},
        {"水","water"},{"岩浆","lava"},{"火","fire"},{"空气","air"},{"自然","nature"},
        {"冰","ice"},{"雪","snow"},{"骨头","bone"},{"皮革","leather"},{"线","string"},
        {"羽毛","feather"},{"纸","paper"},{"蜂蜜","honey"},{"蜂巢","comb"},
        {"蜂王浆","royal_jelly"},{"蜜蜂","bee"},{"蜂","bee"},{"蜜","honey"},
        // 生物
        {"蜘蛛","spider"},{"僵尸","zombie"},{"骷髅","skeleton"},
        {"苦力怕","creeper"},{"爬行者","creeper"},{"末影人","enderman"},
        {"恶魂","ghast"},{"烈焰人","blaze"},{"史莱姆","slime"},{"村民","villager"},
        {"牛","cow"},{"羊","sheep"},{"猪","pig"},{"鸡","chicken"},{"鱼","fish"},
        {"鱿鱼","squid"},{"海龟","turtle"},{"蝙蝠","bat"},{"狼","wolf"},{"猫","cat"},
        {"马","horse"},{"龙","dragon"},{"凤凰","phoenix"},{"恶魔","demon"},
        {"天使","angel"},
        // 农作物
        {"小麦","wheat"},{"胡萝卜","carrot"},{"马铃薯","potato"},{"土豆","potato"},
        {"甜菜","beetroot"},{"甘蔗","sugarcane"},{"竹子","bamboo"},{"苹果","apple"},
        {"面包","bread"},{"食物","food"},{"可可","cocoa"},{"南瓜","pumpkin"},
        {"西瓜","melon"},{"浆果","berry"},{"蘑菇","mushroom"},{"海带","kelp"},
        {"作物","crop"},
        // 材料
        {"精华","essence"},{"种子","seed"},{"锭","ingot"},{"块","block"},{"粉","dust"},
        {"宝石","gem"},{"粒","nugget"},{"板","plate"},{"齿轮","gear"},{"棒","rod"},
        {"矿石","ore"},{"矿","ore"},
        // 物品
        {"经验","experience"},{"附魔","enchant"},{"药水","potion"},{"染料","dye"},
        {"羊毛","wool"},{"工具","tool"},{"武器","weapon"},{"剑","sword"},{"镐","pickaxe"},
        {"斧","axe"},{"铲","shovel"},{"锄","hoe"},{"弓","bow"},{"箭","arrow"},
        {"盔甲","armor"},{"头盔","helmet"},{"胸甲","chestplate"},{"护腿","leggings"},
        {"靴子","boots"},
        // 机器
        {"机器","machine"},{"引擎","engine"},{"发电机","generator"},{"熔炉","furnace"},
        {"箱子","chest"},{"桶","bucket"},{"书","book"},{"唱片","record"},
        // 虚构 / 修饰 / 抽象
        {"我的","my"},{"你的","your"},{"他的","his"},{"超级","super"},{"高级","advanced"},
        {"基础","basic"},{"终极","ultimate"},{"神秘","mystical"},
        {"魔法","magic"},{"元素","elemental"},{"力量","power"},{"速度","speed"},
        {"生命","life"},{"黑暗","dark"},{"光明","light"},{"神圣","holy"},{"王者","king"},
        {"王","king"},{"星","star"},{"月","moon"},{"日","sun"},{"天空","sky"},
        {"大地","earth"},{"海洋","ocean"},{"森林","forest"},{"山","mountain"},
        {"风","wind"},{"雷","thunder"},{"霜","frost"},{"炎","flame"},{"血","blood"},
        {"影","shadow"},{"光","light"},{"时间","time"},{"空间","space"},{"虚空","void"},
        {"混沌","chaos"},{"测试","test"},{"自检","selftest"},{"自定义","custom"},
        {"新","new"},{"旧","old"},{"大","big"},{"小","small"},{"一","one"},{"二","two"},
        {"三","three"},
    };

    /**
     * When a key appears twice, putIfAbsent keeps the first value, so 种子 gives seeds, not seed.
     */
    private static final Map<String,String> WORDS  = new HashMap<>();
    /**
     * Filled only from the resource file, so it stays empty when the file is missing or
     * unreadable.
     */
    private static final Map<Character,String> PINYIN = new HashMap<>();
    /**
     * Bounds how far slugify looks ahead; it is raised to the longest built-in key, which is 3
     * with this table.
     */
    private static int maxWordLength = 1;
    private static boolean loaded = false;

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        // The flag is set before loading, so a failed read is never retried, and synchronized
        // keeps concurrent first calls from loading twice.
        loaded = true;
        // 内置表（兜底，无文件也能用）
        for (String[] wp : WORD_PAIRS) { WORDS.putIfAbsent(wp[0], wp[1]); maxWordLength = Math.max(maxWordLength, wp[0].length()); }
        // 加载拼音资源（若存在）
        try (InputStream in = ChineseSlug.class.getResourceAsStream("/dalvovex/pinyin.tsv")) {
            // A missing resource gives null, and read errors are swallowed; either way only
            // built-in words and ASCII produce output.
            if (in != null) readPinyin(in);
        } catch (Exception ignored) {}
    }

    /** 读 TSV：两列 "汉字<TAB>拼音"，只收首列为单字的行。 */
    private static void readPinyin(InputStream in) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int tab = line.indexOf('\t');
                // Only a tab at index 1 passes, so lines with no tab, multi-character keys and
                // characters needing two UTF-16 chars are skipped.
                if (tab != 1) continue;
                // The first line for a character wins; a value that trims to empty later drops the
                // character, since append ignores it and the ASCII fallback is not tried.
                PINYIN.putIfAbsent(line.charAt(0), line.substring(tab + 1).trim());
            }
        } catch (Exception ignored) {}
    }

    /** 中文名 → 英文slug。能转写的部分一律转成英文；识别不了的中文直接丢弃。 */
    public static String slugify(String name) {
        // Other input can also return an empty string when nothing in it is recognised.
        if (name == null || name.isBlank()) return "";
        ensureLoaded();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            // 最大正向匹配词组（长词优先）
            boolean matched = false;
            // Lengths run from the longest down to 1, clamped to the characters left: for 超级蜜蜂,
            // 超级蜜 misses, 超级 gives super, then 蜜蜂 gives bee, so the result is super_bee.
            for (int len = Math.min(maxWordLength, name.length() - i); len >= 1; len--) {
                String hit = WORDS.get(name.substring(i, i + len));
                if (hit != null) { append(out, hit); i += len; matched = true; break; }
            }
            if (matched) continue;
            char c = name.charAt(i);
            // 汉字 → 查拼音表；识别不了则丢弃（宁可不要、不生成乱码）
            String py = PINYIN.get(c);
            // The table is checked before the ASCII test, and each character is its own part, so
            // ab becomes a_b when the table has no entry for either.
            if (py != null) append(out, py);
            else if (isAsciiLetterOrDigit(c)) append(out, String.valueOf(Character.toLowerCase(c)));
            // 其它字符（空格、标点、未收录汉字等）一律丢弃
            i++;
        }
        String id = out.toString();
        // The cut can split a word, such as royal_jel.
        if (id.length() > 40) id = id.substring(0, 40);
        // Strips underscores left last, such as a separator exposed by the cut.
        return id.replaceAll("_+$", "");
    }

    /** 把一个分片接进 id：非空才追加，用 '_' 分隔，避免多余下划线。 */
    private static void append(StringBuilder out, String part) {
        if (part == null || part.isEmpty()) return;
        // No separator is added at the start or after an existing underscore, so appended parts
        // never produce a leading underscore.
        if (out.length() > 0 && out.charAt(out.length() - 1) != '_') out.append('_');
        out.append(part);
    }

    private static boolean isAsciiLetterOrDigit(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private ChineseSlug() {}
}
