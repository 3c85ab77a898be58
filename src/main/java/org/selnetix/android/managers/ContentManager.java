/*
 * Loads the catechism, UI strings and Bible chapter indexes from JSON assets on background
 * threads. The results and the reading state live in static fields that screens and adapters read
 * directly. The constructor starts the loaders, opens the database and restores the language,
 * milestone flag and current card from shared preferences. The catechism arrays stay null until
 * their threads finish, which joinThreads waits for. startCacheThreads later parses every chapter
 * into per-language synchronized caches, which loadChapter also fills on demand.
 * getLocalizedResources returns resources for the current language and, as a side effect, sets the
 * shared typeface.
 */
package org.selnetix.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.selnetix.android.catechism.R;
import org.selnetix.android.catechism.internal.model.CatechismEntry;
import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.common.api.model.LanguageBlock;
import org.selnetix.android.database.AppDatabase;
import org.selnetix.android.database.DBContentHandler;
import org.selnetix.bibleparser.api.model.Chapter;
import org.selnetix.bibleparser.api.service.ChapterParser;

public class ContentManager extends DBContentHandler {

    private final AssetManager assetManager;
    private final Gson gson;

    /**
     * Selects which texts, UI strings and font are used. It starts as Tibetan, but the constructor
     * replaces it with the saved preference.
     */
    public static Language current_language = Language.TIBETAN;
    /**
     * One array per language, each null until its loader thread has parsed the matching cat_
     * asset.
     */
    public static CatechismEntry[] catechism_en, catechism_bo,
            catechism_zh, catechism_ne;
    /**
     * Index into the catechism arrays of the entry being viewed. It is restored from the
     * "currentCard" preference, set by row clicks in ContentAdapter, and read by createShareText
     * and the verse helpers.
     */
    public static int current_number = 0;
    public static int cur_mode = 0;
    /**
     * Used instead of current_number when the verse helpers get isStudy true.
     * reachedFirstMilestone compares it against half the English catechism.
     */
    public static int current_study_number = 0;
    public static int cur_study_mode = 0;
    public static String current_query = "";
    public static boolean firstMilestone = false;
    /**
     * Keyed by UiStringNames constant names. Each catechism loader thread replaces the whole map
     * with its own parse of the same ui-strings.json.
     */
    public static Map<String, LanguageBlock> uiStrings = new HashMap<>();

    // Thread for each language
    public static Thread enThread, boThread,
            zhThread, neThread;
    /**
     * Chapter-index loaders that fill the chapters_ maps.
     */
    public static Thread enBibThread, boBibThread,
            zhBibThread, neBibThread;
    /**
     * Null until startCacheThreads creates them.
     */
    public static Thread enCacheThread, boCacheThread,
            zhCacheThread, neCacheThread;

    /**
     * Resets all four cache threads to normal priority, then raises the current language's thread
     * to maximum. It must run after startCacheThreads has assigned these fields. Priority is only
     * a scheduler hint.
     */
    public static void prioritizeCurrentLanguage() {
        boCacheThread.setPriority(Thread.NORM_PRIORITY);
        zhCacheThread.setPriority(Thread.NORM_PRIORITY);
        enCacheThread.setPriority(Thread.NORM_PRIORITY);
        neCacheThread.setPriority(Thread.NORM_PRIORITY);
        switch(current_language) {
            case TIBETAN:
                boCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
            case CHINESE:
                zhCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
            case ENGLISH:
                enCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
            case NEPALI:
                neCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
        }
    }

    //Bible API Objects/Hashmaps
    public static Map<String, String> chapters_en, chapters_bo,
            chapters_zh, chapters_ne;
    /**
     * Parsed chapters keyed by file name.
     */
    public static Map<String, Chapter> cache_en, cache_bo,
            cache_zh, cache_ne;

    private static final int start_part_2 = 57;
    /**
     * Reassigned on every getLocalizedResources call and null until the first one.
     */
    public static Typeface typeface;
    public static SharedPreferences sharedPreferences;

    /**
     * Only creates the threads; loadQuestions and loadChapters start them.
     */
    public void createThreads() {
        enThread = new Thread(() -> loadLanguage(Language.ENGLISH));
        boThread = new Thread(() -> loadLanguage(Language.TIBETAN));
        zhThread = new Thread(() -> loadLanguage(Language.CHINESE));
        neThread = new Thread(() -> loadLanguage(Language.NEPALI));
        enBibThread = new Thread(() -> loadChapterIndex(Language.ENGLISH));
        boBibThread = new Thread(() -> loadChapterIndex(Language.TIBETAN));
        zhBibThread = new Thread(() -> loadChapterIndex(Language.CHINESE));
        neBibThread = new Thread(() -> loadChapterIndex(Language.NEPALI));
    }


    public ContentManager(Context context) {
        // assetManager and gson must be assigned before the threads are created and started,
        // because the loaders read both as soon as they run.
        assetManager = context.getAssets();
        gson = new Gson();
        createThreads();
        loadQuestions();
        loadChapters();
        // The cache threads and the UI thread fill the caches at the same time.
        cache_en = Collections.synchronizedMap(new HashMap<>());
        cache_bo = Collections.synchronizedMap(new HashMap<>());
        cache_zh = Collections.synchronizedMap(new HashMap<>());
        cache_ne = Collections.synchronizedMap(new HashMap<>());
        // Stores the database and its DAOs on the DBContentHandler fields used by the static
        // database helpers.
        db = AppDatabase.getDatabase(context);
        keyValueDao = db.keyValueDao();
        cardDao = db.cardDao();
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Falls back to the tag "bo" when no language has been saved.
        String lang = sharedPreferences.getString("current_language", "bo");
        current_language = Language.findByTag(lang);
        firstMilestone = sharedPreferences.getBoolean("firstMilestone", false);
        // Restores the last viewed card, or 0 when none is saved.
        current_number =  sharedPreferences.getInt("currentCard", 0);
    }

    /**
     * Reads a whole UTF-8 asset into one string. readLine strips the line breaks, so lines are
     * joined with no separator between them.
     */
    private static String loadStrFromFile(AssetManager am, String filename) throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream json = am.open(filename);
        BufferedReader in = new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
        String str;
        while ((str = in.readLine()) != null)
            buf.append(str);

        in.close();
        return buf.toString();
    }

    // Threaded language load (by language)
    private void loadLanguage(Language language) {
        // The path is built from the language tag; for example, a tag bo gives json/cat_bo.json.
        String filename = "json/cat_" + language.getTag() + ".json";
        try {
            String json = loadStrFromFile(assetManager, filename);
            // Any language other than Tibetan, Chinese or Nepali fills the English array.
            switch(language) {
                case TIBETAN:
                    catechism_bo = gson.fromJson(json, CatechismEntry[].class);
                    break;
                case CHINESE:
                    catechism_zh = gson.fromJson(json, CatechismEntry[].class);
                    break;
                case NEPALI:
                    catechism_ne = gson.fromJson(json, CatechismEntry[].class);
                    break;
                default:  // English/Default
                    catechism_en = gson.fromJson(json, CatechismEntry[].class);
            }

            // Every loader thread repeats this read, so uiStrings is set as soon as any one of
            // them gets here.
            json = loadStrFromFile(assetManager, "json/ui-strings.json");
            Type mapType = new TypeToken<Map<String, LanguageBlock>>(){}.getType();
            uiStrings = gson.fromJson(json, mapType);
        }
        catch(IOException e) {
            // A failed read is only logged, leaving that language's array null.
            Log.e(getClass().toString(), e.getMessage(), e);
        }
    }

    private void loadChapterIndex(Language language) {
        String filename = "json/bible/chapters_" + language.getTag() + ".json";
        try {
            String json = loadStrFromFile(assetManager, filename);
            switch(language) {
                case TIBETAN:
                    // Parsed with the raw Map type; startCacheThreads reads the values as String
                    // file names.
                    chapters_bo = gson.fromJson(json, Map.class);
                    break;
                case CHINESE:
                    chapters_zh = gson.fromJson(json, Map.class);
                    break;
                case NEPALI:
                    chapters_ne = gson.fromJson(json, Map.class);
                    break;
                default:  // English/Default
                    chapters_en = gson.fromJson(json, Map.class);
            }
        }
        catch(IOException e) {
            Log.e(getClass().toString(), e.getMessage(), e);
        }
    }

    // Threaded chapter load
    public Chapter loadChapter(Language language, String n) {
        // Cache previously loaded chapters
        Map<String, Chapter> cache = cache_bo;
        // Picks the cache for the language so a hit returns without touching the assets.
        switch(language) {
            case TIBETAN:
                cache = cache_bo;
                break;
            case CHINESE:
                cache = cache_zh;
                break;
            case ENGLISH:
                cache = cache_en;
                break;
            case NEPALI:
                cache = cache_ne;
                break;
        }
        // On a miss, the asset is copied to a temp file, parsed, the temp file deleted and the
        // chapter stored under n.
        if(!cache.containsKey(n)) {
            File chapter_file = getFileFromFileName(language, n);
            if(chapter_file == null)  // Prevent future crashing
                return null;
            // The parser reads from a File, which is why the asset is first copied to disk.
            Chapter chapter = ChapterParser.parse(chapter_file);
            chapter_file.delete();
            switch(language) {
                case TIBETAN:
                    cache_bo.put(n, chapter);
                    break;
                case CHINESE:
                    cache_zh.put(n, chapter);
                    break;
                case NEPALI:
                    cache_ne.put(n, chapter);
                    break;
                default:
                    cache_en.put(n, chapter);
                    break;
            }
            return chapter;
        }
        return cache.get(n);
    }

    /**
     * Integer division: with 112 English entries the threshold is 112 / 2 - 1 = 55, and 113
     * entries also give 55. Needs catechism_en to be loaded.
     */
    public static boolean reachedFirstMilestone() {
        return current_study_number >= (catechism_en.length / 2 - 1);
    }

    // Gets temp file from asset input stream with the specific filename
    private File getFileFromFileName(Language language, String filename) {
        try {
            // Creates an empty temp file that the asset bytes are copied into.
            File temp_file = File.createTempFile("tmp", "tmp");
            InputStream inputStream;
            // Saves input stream to a temp file.
            switch (language) {
                case TIBETAN:  // Bible chapters
                    inputStream = assetManager.open("json/bible/bo/" + filename);
                    break;
                case CHINESE:
                    inputStream = assetManager.open("json/bible/zh/" + filename);
                    break;
                case NEPALI:
                    inputStream = assetManager.open("json/bible/ne/" + filename);
                    break;
                default:  // English
                    inputStream = assetManager.open("json/bible/en/" + filename);
            }
            // Copies in 2048-byte chunks until read returns -1. The try-with-resources closes both
            // streams even on failure.
            int n;
            byte[] buffer = new byte[2048];
            try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(temp_file)) {
                while ((n = inputStream.read(buffer)) > -1)
                    fileOutputStream.write(buffer, 0, n);
            }
            return temp_file;
        } catch(IOException e) {
            // An IOException from opening the asset or writing the file is logged and turned into
            // null, which loadChapter returns as is.
            Log.e(getClass().toString(), e.getMessage(), e);
            return null;
        }
    }

    // Starts language loading threads
    private void loadQuestions() {
        // Started only after the constructor has set assetManager and gson, which these threads
        // read.
        enThread.start();
        boThread.start();
        zhThread.start();
        neThread.start();
    }

    private void loadChapters() {
        enBibThread.start();
        boBibThread.start();
        zhBibThread.start();
        neBibThread.start();
    }

    // Loads chapter caches in the background
    public void startCacheThreads() {
        // Each cache thread first parses its Psalm 119 file, then every file named in its
        // language's index; loadChapter skips files already cached. The chapter-index maps must
        // already be filled when these threads reach their loop.
        enCacheThread = new Thread(() -> {
            loadChapter(Language.ENGLISH, "PSA_119_ENGLISH.xml");
            for (Map.Entry<String, String> entry : chapters_en.entrySet())
                loadChapter(Language.ENGLISH, entry.getValue());
        });
        enCacheThread.start();
        boCacheThread = new Thread(() -> {
            loadChapter(Language.TIBETAN, "PSA_119_TIBETAN.xml");
            for (Map.Entry<String, String> entry : chapters_bo.entrySet())
                loadChapter(Language.TIBETAN, entry.getValue());
        });
        boCacheThread.start();
        zhCacheThread = new Thread(() -> {
            loadChapter(Language.CHINESE, "PSA_119_CHINESE.xml");
            for (Map.Entry<String, String> entry : chapters_zh.entrySet())
                loadChapter(Language.CHINESE, entry.getValue());
        });
        zhCacheThread.start();
        neCacheThread = new Thread(() -> {
            loadChapter(Language.NEPALI, "PSA_119_NEPALI.xml");
            for (Map.Entry<String, String> entry : chapters_ne.entrySet()) {
                loadChapter(Language.NEPALI, entry.getValue());
            }
        });
        neCacheThread.start();
    }

    /**
     * Waits in turn for the four catechism loaders only; index and cache threads are not joined.
     * If interrupted, it logs and returns without waiting for the remaining threads.
     */
    public static void joinThreads() {
        try {
            enThread.join();
            boThread.join();
            zhThread.join();
            neThread.join();
        } catch(InterruptedException e) {
            Log.e(ContentManager.class.toString(), e.getMessage(), e);
        }
    }

    /**
     * Converts dp to whole pixels using the localized display metrics and truncates the result. At
     * density 1.5, 10 dp gives 15 and 3 dp gives 4 (4.5 truncated). Also updates typeface through
     * getLocalizedResources.
     */
    public static int dpToInt(Context context, int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getLocalizedResources(context).getDisplayMetrics());
    }

    /*
     * 0 = Question
     * 1 = Answer
     * 2 = Verse
     * 3 = Comment
     * 4 = Prayer
     */
    public static String getContentByMode(int number, int mode) {

        //Choose language
        CatechismEntry[] catechism = catechism_bo;
        // number must be a valid index into this array; any mode outside 1 to 4 returns the
        // question.
        switch(current_language) {
            case TIBETAN:
                catechism = ContentManager.catechism_bo;
                break;
            case CHINESE:
                catechism = ContentManager.catechism_zh;
                break;
            case NEPALI:
                catechism = ContentManager.catechism_ne;
                break;
            default:
                catechism = ContentManager.catechism_en;
        }
        switch(mode) {
            case 1:  // Answer
                return catechism[number].getAnswer().toString();
            case 2:  // Verse
                return catechism[number].getScripture().toString();
            case 3:  // Comment
                return catechism[number].getComment().toString();
            case 4:  // Prayer
                return catechism[number].getPrayer().toString();
            default:  // Question
                return catechism[number].getQuestion().toString();
        }
    }

    /**
     * Builds plain text with the question and answer on two lines, then verse, comment and prayer,
     * each under its localized heading and separated by blank lines. String concatenation turns
     * the heading builders into plain text.
     */
    public static String createShareText() {
        return getContentByMode(current_number, 0) + "\n"
                + getContentByMode(current_number, 1) + "\n\n"
                + getUiString(UiStringNames.VERSE) + "\n"
                + getContentByMode(current_number, 2) + "\n\n"
                + getUiString(UiStringNames.COMMENT) + "\n"
                + getContentByMode(current_number, 3) + "\n\n"
                + getUiString(UiStringNames.PRAYER) + "\n"
                + getContentByMode(current_number, 4);
    }

    /**
     * Returns the text inside the first parentheses. For "text (A 1:2)", '(' is at 5, so start is
     * 6 and ')' is at 11, giving "A 1:2".
     */
    public static String getCurrentVerseReference(boolean isStudy) {
        int number = isStudy ? current_study_number : current_number;
        String verseContent = ContentManager.getContentByMode(number, 2);
        int start = 1 + verseContent.indexOf("(");
        int end = verseContent.indexOf(")");
        // When no ASCII '(' exists, indexOf gives -1 and start becomes 0, so full-width
        // parentheses are tried. If start is still 0, the method returns null.
        if (start == 0) { // Chinese
            start = 1 + verseContent.indexOf("（");
            end = verseContent.indexOf("）");
        }
        if(start > 0)
            return verseContent.substring(start, end);
        return null;
    }

    /**
     * Returns the text before the reference, minus the one character just before '('. For "text (A
     * 1:2)", end is 4, giving "text".
     */
    public static String getCurrentVerse(boolean isStudy) {
        int number = isStudy ? current_study_number : current_number;
        String verseContent = ContentManager.getContentByMode(number, 2);
        int end = verseContent.indexOf("(") - 1;
        if (end < 0) { // Chinese
            end = verseContent.indexOf("（") - 1;
        }
        // Null when neither parenthesis type is found or it sits at index 0 or 1.
        if(end > 0) {
            return verseContent.substring(0, end);
        }
        return null;
    }

    /**
     * Returns resources from a context set to the current language's locale, leaving the caller's
     * context unchanged. It also assigns typeface: Tibetan, English and Nepali load bundled fonts,
     * while Chinese and any other language get system sans-serif.
     */
    public static Resources getLocalizedResources(Context context) {
        Locale locale = Locale.forLanguageTag(current_language.getTag());
        Configuration configuration = context.getResources().getConfiguration();
        Configuration conf = new Configuration(configuration);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        // Resources.getFont exists from API 26 on; older versions load the same fonts through
        // ResourcesCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            switch(current_language) {
                case TIBETAN:
                    typeface =
                            context.getResources().getFont(R.font.sambhotaunicodeengship);
                    break;
                case ENGLISH:
                case NEPALI:
                    typeface =
                            context.getResources().getFont(R.font.metaot_book);
                    break;
                default:
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            }
        } else {
            switch(current_language) {
                case TIBETAN:
                    typeface = ResourcesCompat.getFont(context, R.font.sambhotaunicodeengship);
                    break;
                case ENGLISH:
                case NEPALI:
                    typeface = ResourcesCompat.getFont(context, R.font.metaot_book);
                    break;
                default:
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            }
        }
        return localizedContext.getResources();
    }

    /**
     * Html.fromHtml collapses edge whitespace, so a single leading or trailing space is re-added
     * around the parsed text. Newlines become <br/> so line breaks survive parsing. Empty input
     * returns early, before charAt(0) would throw.
     */
    private static Spanned fromHtml(String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(s.isEmpty())
            return builder;
        if(s.charAt(0) == ' ')
            builder.append(" ");
        builder.append(Html.fromHtml(s.replace("\n", "<br/>")));
        if(s.charAt(s.length() - 1) == ' ')
            builder.append(" ");
        return builder;
    }

    public static SpannableStringBuilder createFormattedString(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fromHtml(text));
        return builder;
    }

    /**
     * Parses the current language's text for name as HTML into a styled builder.
     */
    public static SpannableStringBuilder getUiString(UiStringNames name) {
        return createFormattedString(getUiStringNoFormatting(name));
    }

    /**
     * A missing key yields "". Tibetan and any language not listed return the Tibetan text.
     */
    public static String getUiStringNoFormatting(UiStringNames name) {
        LanguageBlock block = uiStrings.get(name.name());
        if (block == null) return "";
        switch(current_language) {
            case CHINESE:
                return block.getZh();
            case ENGLISH:
                return block.getEn();
            case NEPALI:
                return block.getNe();
        }
        return block.getBo();
    }

    /**
     * 0-based indexes 56 and above belong to part two; index 56 is the entry shown as number 57.
     */
    public static boolean isPart2(int n) {
        return n >= 56;
    }

}
