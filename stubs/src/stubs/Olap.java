// Stand-in for the outside OLAP server's database EvleriaTwitterDB (the real server can't be had
// here): its dimensions and cubes are built from the sample tweets in stubs/tweets.csv, and every
// answer is computed from them.
package stubs;

import com.evleria.jedoxsocialanalytics.Constants;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Keeps the whole OLAP database in memory. The constructor reads one tweet per pipe-separated
 * line, and build() turns the tweets into dimensions (numbered in the order they are created) and
 * into cube cells keyed by element-id paths. Queries are answered by expanding consolidated
 * elements to their base ids and summing the matching cells. The TweetCount, positive-count and
 * negative-count measures are stored as plain cells of 1, not computed by rules.
 */
final class Olap {
    /** Bounding boxes of the named regions: west, east, south, north. */
    private static final Map<String, double[]> REGIONS = new LinkedHashMap<>();

    static {
        REGIONS.put("Germany", new double[] {5.5, 15.5, 47, 55.5});
        REGIONS.put("France", new double[] {-5, 8.5, 42, 51.5});
        REGIONS.put("UK", new double[] {-8.5, 2, 49.5, 61});
        REGIONS.put("USA", new double[] {-125, -66, 24, 49.5});
        REGIONS.put("Africa", new double[] {-18, 52, -35, 38});
        REGIONS.put("Asia", new double[] {26, 180, -11, 78});
        REGIONS.put("Europe", new double[] {-25, 45, 34, 72});
        REGIONS.put("North America", new double[] {-170, -50, 7, 84});
        REGIONS.put("South America", new double[] {-82, -34, -56, 13});
        REGIONS.put("Oceana", new double[] {110, 180, -50, 0});
    }

    static final int LONGITUDE = 1;
    static final int LATITUDE = 2;
    static final int TWEET_ID = 0;
    static final int TWEET_COUNT = 3;
    static final int SENTIMENT = 5;
    static final int POSITIVE = 6;
    static final int NEGATIVE = 7;

    static final class Tweet {
        String id;
        int daysBack, hour, minute, sentiment;
        double longitude, latitude;
        String language, user, fullName, text, picture;
        String[][] words = new String[3][];
    }

    static final class Dimension {
        final int id;
        final String name;
        final Map<Integer, String> names = new TreeMap<>();
        final Map<String, Integer> ids = new HashMap<>();
        final Map<Integer, TreeSet<Integer>> children = new TreeMap<>();

        Dimension(int id, String name) {
            this.id = id;
            this.name = name;
        }

        void add(int elementId, String elementName) {
            names.put(elementId, elementName);
            ids.put(elementName.toLowerCase(Locale.ROOT), elementId);
        }

        void consolidate(int elementId, String elementName, TreeSet<Integer> baseIds) {
            add(elementId, elementName);
            children.put(elementId, baseIds);
        }

        /** Adds the element "All" with id 0 over every base element. */
        Dimension withAll() {
            consolidate(0, "All", bases());
            return this;
        }

        TreeSet<Integer> bases() {
            TreeSet<Integer> bases = new TreeSet<>(names.keySet());
            bases.removeAll(children.keySet());
            return bases;
        }

        TreeSet<Integer> baseIds(int elementId) {
            return children.containsKey(elementId) ? children.get(elementId) : new TreeSet<>(List.of(elementId));
        }

        Integer idOf(String elementName) {
            return ids.get(elementName.toLowerCase(Locale.ROOT));
        }

        /** id;"name";position;level;indent;depth;type;number_parents;parents;number_children;children;weights; */
        String info(int elementId) {
            TreeSet<Integer> kids = children.get(elementId);
            String list = kids == null ? "" : String.join(",", kids.stream().map(String::valueOf).toList());
            String weights = kids == null ? "" : String.join(",", kids.stream().map(k -> "1").toList());
            // Some fields are fixed here rather than read from a hierarchy. Every element reports
            // no parents (number_parents 0, empty list), indent 0 and depth 0, its position is its
            // own id, and each child has weight 1, whereas the OLAP server reports each element's
            // real parents and its place in the dimension.
            return elementId + ";\"" + names.get(elementId) + "\";" + elementId + ";" + (kids == null ? 0 : 1) + ";0;0;"
                    + (kids == null ? 1 : 4) + ";0;;" + (kids == null ? 0 : kids.size()) + ";" + list + ";" + weights + ";";
        }
    }

    static final class Cube {
        final int id;
        final String name;
        final Dimension[] dims;
        final TreeMap<int[], Double> cells = new TreeMap<>(Arrays::compare);

        Cube(int id, String name, Dimension... dims) {
            this.id = id;
            this.name = name;
            this.dims = dims;
        }

        /** Cells of measures computed by rule (TweetCount, positive and negative counts) are not filled cells. */
        long filledCells() {
            return cells.keySet().stream().map(path -> path[path.length - 1])
                    .filter(measure -> measure != TWEET_COUNT && measure != POSITIVE && measure != NEGATIVE).count();
        }

        /** id;"name";number_dimensions;dimensions;number_cells;number_filled_cells;status;type;token; */
        String info() {
            BigInteger size = BigInteger.ONE;
            List<String> dimIds = new ArrayList<>();
            for (Dimension dim : dims) {
                size = size.multiply(BigInteger.valueOf(dim.names.size()));
                dimIds.add(String.valueOf(dim.id));
            }
            // Status, type and token are always written as 1, 0 and 1, whereas the server reports
            // the cube's actual status and a token that changes when the cube's data changes.
            return id + ";\"" + name + "\";" + dims.length + ";" + String.join(",", dimIds) + ";" + size + ";"
                    + filledCells() + ";1;0;1;";
        }

        /**
         * Cells of the area (one entry a dimension, ids joined by ':', '*' for every base element), in
         * path order and after the given path. With baseOnly the filled base cells below the area;
         * else each cell of the area itself, summing the base cells below it.
         */
        TreeMap<int[], Double> area(String area, boolean baseOnly) {
            String[] entries = area.split(",");
            List<Map<Integer, List<Integer>>> areaIdsOfBase = new ArrayList<>();
            for (int d = 0; d < dims.length; d++) {
                Map<Integer, List<Integer>> byBase = new HashMap<>();
                for (String entry : entries[d].split(":")) {
                    TreeSet<Integer> elementIds = entry.equals("*") ? dims[d].bases() : new TreeSet<>(List.of(Integer.parseInt(entry)));
                    for (int elementId : elementIds) {
                        for (int base : dims[d].baseIds(elementId)) {
                            byBase.computeIfAbsent(base, b -> new ArrayList<>()).add(baseOnly ? base : elementId);
                        }
                    }
                }
                areaIdsOfBase.add(byBase);
            }
            TreeMap<int[], Double> result = new TreeMap<>(Arrays::compare);
            for (Map.Entry<int[], Double> cell : cells.entrySet()) {
                List<int[]> targets = new ArrayList<>();
                targets.add(new int[dims.length]);
                for (int d = 0; d < dims.length && !targets.isEmpty(); d++) {
                    List<Integer> areaIds = areaIdsOfBase.get(d).getOrDefault(cell.getKey()[d], List.of());
                    List<int[]> next = new ArrayList<>();
                    for (int[] target : targets) {
                        for (int areaId : new TreeSet<>(areaIds)) {
                            int[] copy = target.clone();
                            copy[d] = areaId;
                            next.add(copy);
                        }
                    }
                    targets = next;
                }
                for (int[] target : targets) {
                    result.merge(target, cell.getValue(), Double::sum);
                }
            }
            return result;
        }
    }

    final Map<String, Dimension> dimensions = new HashMap<>();
    final Map<String, Cube> cubes = new HashMap<>();
    final List<Tweet> tweets = new ArrayList<>();

    Olap(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Tweet t = new Tweet();
            t.id = f[0];
            t.daysBack = Integer.parseInt(f[1]);
            t.hour = Integer.parseInt(f[2]);
            t.minute = Integer.parseInt(f[3]);
            t.longitude = Double.parseDouble(f[4]);
            t.latitude = Double.parseDouble(f[5]);
            t.language = f[6];
            for (int i = 0; i < 3; i++) {
                t.words[i] = f[7 + i].isEmpty() ? new String[0] : f[7 + i].split(",");
            }
            t.sentiment = Integer.parseInt(f[10]);
            t.user = f[11];
            t.fullName = f[12];
            t.text = f[13];
            t.picture = f[14];
            tweets.add(t);
        }
        build();
    }

    private Dimension dimension(String name) {
        Dimension dim = new Dimension(dimensions.size(), name);
        dimensions.put(name.toLowerCase(Locale.ROOT), dim);
        return dim;
    }

    private void build() {
        Dimension date = dimension("Date");
        for (int i = 0; i < Constants.NUMBER_OF_DAYS; i++) {
            date.add(i + 1, LocalDate.now().minusDays(Constants.NUMBER_OF_DAYS - 1 - i).toString());
        }
        Dimension hour = dimension("Hour");
        Dimension minute = dimension("Minute");
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hour.add(i + 1, String.valueOf(i));
            }
            minute.add(i + 1, String.valueOf(i));
        }
        Dimension retweet = dimension("Retweet");
        retweet.add(1, "no");
        retweet.add(2, "yes");
        Dimension language = dimension("Language");
        for (int i = 1; i < Constants.languageCodes.length; i++) {
            language.add(i, Constants.languageCodes[i]);
        }
        Dimension longitude = geoDimension("Longitude", 180, 361, 0, 1);
        Dimension latitude = geoDimension("Latitude", 90, 181, 2, 3);
        Dimension[] dictionaries = {dimension("Dictionary"), dimension("DictionaryTrending"), dimension("DictionaryPictures")};
        Dimension tweetId1 = dimension("TweetID1");
        Dimension tweetId2 = dimension("TweetID2");
        Dimension tweetId3 = dimension("TweetID3");
        List<String> tweetId1Names = new ArrayList<>(new TreeSet<>(tweets.stream().map(t -> t.id.substring(0, 8)).toList()));
        for (Tweet t : tweets) {
            tweetId1.add(tweetId1Names.indexOf(t.id.substring(0, 8)) + 1, t.id.substring(0, 8));
            tweetId2.add(Integer.parseInt(t.id.substring(8, 13)) + 1, t.id.substring(8, 13));
            tweetId3.add(Integer.parseInt(t.id.substring(13, 18)) + 1, t.id.substring(13, 18));
            for (int i = 0; i < 3; i++) {
                for (String word : t.words[i]) {
                    if (dictionaries[i].idOf(word) == null) {
                        dictionaries[i].add(dictionaries[i].names.size() + 1, word);
                    }
                }
            }
        }
        for (Dimension dim : List.of(date, hour, minute, retweet, language, dictionaries[0], dictionaries[1], dictionaries[2],
                tweetId1, tweetId2, tweetId3)) {
            dim.withAll();
        }
        Dimension localizationMeasures = dimension("LocalizationMeasures");
        localizationMeasures.add(LONGITUDE, "Longitude");
        localizationMeasures.add(LATITUDE, "Latitude");
        Dimension measures = dimension("Measures");
        measures.add(TWEET_ID, "TweetID");
        measures.add(TWEET_COUNT, "TweetCount");
        measures.add(SENTIMENT, "Sentiment");
        measures.add(POSITIVE, "PositiveCount");
        measures.add(NEGATIVE, "NegativeCount");

        Cube localization = new Cube(0, "LocalizationCube", date, tweetId2, hour, longitude, latitude, language, minute,
                tweetId1, tweetId3, localizationMeasures);
        String[] names = {"SearchCube", "TrendingCube", "PictureCube"};
        Cube[] wordCubes = new Cube[3];
        for (int i = 0; i < 3; i++) {
            wordCubes[i] = new Cube(i + 1, names[i], dictionaries[i], date, hour, minute, retweet, longitude, latitude,
                    language, tweetId3, measures);
            cubes.put(names[i].toLowerCase(Locale.ROOT), wordCubes[i]);
        }
        cubes.put("localizationcube", localization);

        for (Tweet t : tweets) {
            int dateId = Constants.NUMBER_OF_DAYS - t.daysBack;
            int lng = longitude.idOf((int) t.longitude + " base");
            int lat = latitude.idOf((int) t.latitude + " base");
            int lang = language.idOf(t.language);
            int id1 = tweetId1.idOf(t.id.substring(0, 8));
            int id2 = tweetId2.idOf(t.id.substring(8, 13));
            int id3 = tweetId3.idOf(t.id.substring(13, 18));
            localization.cells.put(new int[] {dateId, id2, t.hour + 1, lng, lat, lang, t.minute + 1, id1, id3, LONGITUDE}, t.longitude);
            localization.cells.put(new int[] {dateId, id2, t.hour + 1, lng, lat, lang, t.minute + 1, id1, id3, LATITUDE}, t.latitude);
            for (int i = 0; i < 3; i++) {
                for (String word : t.words[i]) {
                    int[] path = {dictionaries[i].idOf(word), dateId, t.hour + 1, t.minute + 1, 1, lng, lat, lang, id3, TWEET_ID};
                    wordCubes[i].cells.put(path.clone(), Double.parseDouble(t.id.substring(0, 13)));
                    // Each word of each tweet gets a TweetCount cell of 1. A nonzero sentiment
                    // also gets a PositiveCount or NegativeCount cell of 1. These are stored
                    // values, so summing an area adds them like any other cell.
                    path[9] = TWEET_COUNT;
                    wordCubes[i].cells.put(path.clone(), 1.0);
                    if (t.sentiment != 0) {
                        path[9] = SENTIMENT;
                        wordCubes[i].cells.put(path.clone(), (double) t.sentiment);
                        path[9] = t.sentiment > 0 ? POSITIVE : NEGATIVE;
                        wordCubes[i].cells.put(path.clone(), 1.0);
                    }
                }
            }
        }
    }

    /**
     * Two ids for each whole degree d (truncated toward zero, as the app takes it): the base
     * element 2d + offset + 1 holds the tweets of that degree, and the element 2d + offset, named
     * "d", consolidates it. Then the named regions over the base elements, and "All".
     */
    private Dimension geoDimension(String name, int max, int offset, int lowBound, int highBound) {
        Dimension dim = dimension(name);
        for (int degree = -max; degree <= max; degree++) {
            dim.add(2 * degree + offset + 1, degree + " base");
            dim.consolidate(2 * degree + offset, String.valueOf(degree), new TreeSet<>(List.of(2 * degree + offset + 1)));
        }
        int regionId = 20000;
        for (Map.Entry<String, double[]> region : REGIONS.entrySet()) {
            TreeSet<Integer> bases = new TreeSet<>();
            for (int degree = -max; degree <= max; degree++) {
                if (degree >= region.getValue()[lowBound] && degree < region.getValue()[highBound]) {
                    bases.add(2 * degree + offset + 1);
                }
            }
            dim.consolidate(regionId++, region.getKey(), bases);
        }
        return dim.withAll();
    }

    /**
     * The Top 100 view: words of the subset's dimension in falling TweetCount order over the area
     * that the subset names.
     */
    List<String> top(String subset) {
        String[] f = subset.split(";", -1);
        Dimension words = dimensions.get(f[1].toLowerCase(Locale.ROOT));
        Cube cube = cubes.get(f[19].toLowerCase(Locale.ROOT));
        List<TreeSet<Integer>> area = new ArrayList<>();
        for (int d = 1; d < cube.dims.length; d++) {
            TreeSet<Integer> bases = new TreeSet<>();
            for (String elementName : f[26 + d].split(":")) {
                Integer elementId = cube.dims[d].idOf(elementName);
                if (elementId != null) {
                    bases.addAll(cube.dims[d].baseIds(elementId));
                }
            }
            area.add(bases);
        }
        Map<Integer, Double> counts = new HashMap<>();
        for (Map.Entry<int[], Double> cell : cube.cells.entrySet()) {
            boolean inside = true;
            for (int d = 1; d < cube.dims.length && inside; d++) {
                inside = area.get(d - 1).contains(cell.getKey()[d]);
            }
            if (inside) {
                counts.merge(cell.getKey()[0], cell.getValue(), Double::sum);
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(cube.id + ";\"" + cube.name + "\";");
        counts.entrySet().stream()
                .sorted(Map.Entry.<Integer, Double>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
                .limit(Integer.parseInt(f[38]))
                .forEach(e -> {
                    lines.add(e.getKey() + ";\"" + words.names.get(e.getKey()) + "\";");
                    lines.add("1;1;" + number(e.getValue()) + ";");
                });
        return lines;
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    Tweet tweet(String id) {
        return tweets.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }
}
