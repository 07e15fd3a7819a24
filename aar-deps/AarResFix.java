/*
 * Rewrites AAR resource folders so an older aapt accepts them or, in rjava mode, patches the
 * R.java files that aapt then generated. The res mode runs in a fixed order. It deletes -vNN
 * folders with NN of 30 or more, collects every values XML and all macro definitions, rewrites
 * non-values XML and writes one id file per res dir, and then rewrites each values file from the
 * text it read earlier. The android attrs it strips from declare-styleables are written as
 * "Styleable attr" lines to the dropped file. The rjava mode reads that file and adds the fields
 * back with ids taken from android.R$attr in the given jar.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Makes aapt2-era AAR res/values*.xml digestible by Debian's aapt (v1, framework-res of API 29).
 * Usage: java AarResFix.java res <dropped-out.txt> <known-android-attrs.txt> <res dir>...
 *        java AarResFix.java rjava <dropped.txt> <android-all.jar> <generated R dir>
 *          (after aapt: puts the dropped android attrs back into the generated R styleables,
 *           with their real ids from android-all's android.R$attr, so library code that reads
 *           e.g. R.styleable.ColorStateListItem_android_lStar finds the field)
 *  - <id name="x"/>                       -> <item type="id" name="x"/>
 *  - <macro name="m">v</macro> (material)  -> removed, every @macro/m replaced by v
 *  - duplicate <attr name="android:x"/> inside one <declare-styleable> -> kept once
 *  - <attr format="float" name="android:alpha"/> (re-declared framework attr) -> <attr name="android:alpha"/>
 *  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">30%</item>
 *  - "@id/x" references without a "@+id/x" declaration -> res/values/zz_aapt1_ids.xml
 *  - res/*-v30 and newer folders -> deleted (need API 30+ framework resources)
 *  - android:x attrs that framework-res (API 29) lacks (android:lStar, API 31) -> dropped from
 *    styles, and from declare-styleables (recorded in <dropped-out.txt>; the rjava step puts the
 *    R.styleable field back, else core's ColorStateListInflaterCompat -> NoSuchFieldError)
 */
public class AarResFix {
    /**
     * The trailing whitespace is part of the match, so removing a definition leaves no blank line.
     * DOTALL lets a value span lines, and the lazy body stops at the first closing tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches both the self-closing form and an empty element with its own closing tag.
     */
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Matches only self-closing attr elements, so an attr with enum or flag children is never
     * deduplicated or dropped. The leading whitespace is part of the match, so a removed attr
     * takes its indentation with it.
     */
    static final Pattern ATTR_SELF = Pattern.compile("\\s*<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*/>");
    /**
     * Matches any self-closing android attr that carries extra attributes such as format, anywhere
     * in the file, not only inside styleables.
     */
    static final Pattern ANDROID_ATTR_ANY = Pattern.compile("<attr\\b[^>]*?\\bname=\"android:([A-Za-z0-9_]+)\"[^>]*/>");
    /**
     * Matches only the bare form that ANDROID_ATTR_ANY leaves behind, so it must run after that
     * normalisation.
     */
    static final Pattern ANDROID_ATTR_DECL = Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
    /**
     * The value is digits and dots followed by % or %p, e.g. "30%" or "50%p". A dimen such as
     * "30dp" does not match and is kept.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
    /**
     * The quotes make it match only a whole attribute value, and "@+id/x" never matches because of
     * the plus.
     */
    static final Pattern ID_REF = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");
    /**
     * The lazy body ends at the first closing item tag after the name.
     */
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>.*?</item>", Pattern.DOTALL);

    public static void main(String[] argv) throws Exception {
        // Any first argument other than rjava takes the res path.
        if (argv[0].equals("rjava")) { patchR(Path.of(argv[1]), Path.of(argv[2]), Path.of(argv[3])); return; }
        droppedOut = Path.of(argv[1]);
        String[] args = Arrays.copyOfRange(argv, 2, argv.length); // <attrs.txt> <res dirs...>
        // The known names carry no android: prefix and are one per line. They are compared against
        // the part after "android:".
        Set<String> known = new HashSet<>(Files.readAllLines(Path.of(args[0])));
        // res/*-v30+ folders need framework resources newer than Debian's API-29 framework-res.apk
        // (android:lStar, @android:color/system_*...): delete them; lower-API fallbacks remain
        Pattern NEW_API = Pattern.compile(".*-v(\\d+)(-.*)?");
        List<String> removedDirs = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            try (Stream<Path> s = Files.list(Path.of(args[i]))) {
                for (Path d : s.collect(Collectors.toList())) {
                    Matcher m = NEW_API.matcher(d.getFileName().toString());
                    // For example, "values-night-v31" yields 31 and is removed, "values-v21"
                    // stays, and a name without -vNN does not match.
                    if (Files.isDirectory(d) && m.matches() && Integer.parseInt(m.group(1)) >= 30) {
                        try (Stream<Path> w = Files.walk(d)) {
                            // Reverse path order puts every child before its parent, so each
                            // directory is already empty when its own delete runs.
                            w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                        }
                        // Records the folder above the res dir together with the removed folder
                        // name, for the log line only.
                        removedDirs.add(d.getParent().getParent().getFileName() + "/" + d.getFileName());
                    }
                }
            }
        }
        System.out.println("AarResFix: removed API>=30 res dirs: " + removedDirs);
        List<Path> files = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            try (Stream<Path> s = Files.walk(Path.of(args[i]))) {
                // Runs after the deletions, so removed folders contribute nothing. Only files
                // whose direct parent folder starts with values are taken.
                s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values"))
                 .forEach(files::add);
            }
        }
        // Keeps walk order. These texts are snapshots taken before any rewrite, and the values
        // rewrite below works from them, not from disk.
        Map<Path, String> texts = new LinkedHashMap<>();
        // A macro name defined in several files keeps the last value read. The ten passes below
        // resolve chains up to ten links deep, and a name missing from the map stays as
        // @macro/name.
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            String t = Files.readString(f);
            texts.put(f, t);
            Matcher m = MACRO.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        // resolve macros that point at other macros
        for (int pass = 0; pass < 10; pass++)
            for (Map.Entry<String, String> e : macros.entrySet()) e.setValue(replaceMacros(e.getValue(), macros));
        // Counts files rewritten by both loops, non-values and values together.
        int changed = 0;
        // non-values XML (layout, drawable, color...): inline @macro/ refs; ids referenced as @id/x
        // (not @+id) must be declared for aapt1 -> res/values/zz_aapt1_ids.xml per res dir
        for (int i = 1; i < args.length; i++) {
            // Sorted and free of duplicates, separately for each res dir.
            Set<String> ids = new TreeSet<>();
            try (Stream<Path> s = Files.walk(Path.of(args[i]))) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    // Skips an id file written by an earlier run.
                    if (f.getFileName().toString().equals("zz_aapt1_ids.xml")) continue;
                    String t = Files.readString(f);
                    Matcher im = ID_REF.matcher(t);
                    while (im.find()) ids.add(im.group(1));
                    // Values files are not written here; their macros are inlined later from the
                    // cached text.
                    if (!f.getParent().getFileName().toString().startsWith("values")) {
                        String n = replaceMacros(t, macros);
                        if (!n.equals(t)) { Files.writeString(f, n); changed++; }
                    }
                }
            }
            if (!ids.isEmpty()) {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
                for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
                // Overwrites any earlier copy. The file is absent from the list collected above,
                // so the values loop never rewrites it.
                Path out = Path.of(args[i], "values", "zz_aapt1_ids.xml");
                Files.createDirectories(out.getParent());
                Files.writeString(out, sb.append("</resources>\n").toString());
            }
        }
        // Names stripped from top-level attrs and style items. They are only printed.
        Set<String> dropped = new TreeSet<>();
        for (Map.Entry<Path, String> e : texts.entrySet()) {
            String t = e.getValue();
            String o = t;
            // Definitions go first, so the inlining that follows never touches a macro's own body.
            t = MACRO.matcher(t).replaceAll("");
            t = replaceMacros(t, macros);
            t = ID.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // <dimen name="x">30%</dimen>: aapt1 refuses fractions in <dimen>
            t = DIMEN_FRACTION.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // <attr format="float" name="android:alpha"/> re-declares a framework attr: aapt1 rejects it
            t = ANDROID_ATTR_ANY.matcher(t).replaceAll("<attr name=\"android:$1\"/>");
            // de-duplicate attrs inside each declare-styleable
            Matcher sm = STYLEABLE.matcher(t);
            StringBuilder sb = new StringBuilder();
            while (sm.find()) {
                String body = sm.group(2);
                Set<String> seen = new HashSet<>();
                Matcher am = ATTR_SELF.matcher(body);
                StringBuilder bb = new StringBuilder();
                while (am.find()) {
                    String n = am.group(1);
                    // For a repeated name, add returns false, so only the first occurrence
                    // survives.
                    boolean keep = seen.add(n);
                    // substring(8) strips the eight-character "android:" prefix before the lookup
                    // in the known set.
                    if (keep && n.startsWith("android:") && !known.contains(n.substring(8))) {
                        keep = false;
                        // The dot-to-underscore name is what patchR searches for. For example, an
                        // unknown android:lStar in <declare-styleable name="Foo.Bar"> records
                        // "Foo_Bar lStar".
                        droppedStyleable.add(styleableName(sm.group(1)) + " " + n.substring(8));
                    }
                    // quoteReplacement keeps any $ or backslash in the kept text from being read
                    // as a group reference.
                    am.appendReplacement(bb, Matcher.quoteReplacement(keep ? am.group() : ""));
                }
                am.appendTail(bb);
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + bb + sm.group(3)));
            }
            sm.appendTail(sb);
            t = sb.toString();
            // After normalisation and deduplication, this catches bare unknown android attrs
            // declared outside any styleable.
            t = dropUnknown(t, ANDROID_ATTR_DECL, known, dropped);
            // Removes a style item for an unknown android attr together with its value.
            t = dropUnknown(t, ANDROID_ITEM, known, dropped);
            if (!t.equals(o)) { Files.writeString(e.getKey(), t); changed++; }
        }
        // Writes one line per entry. An empty set gives an empty file, and rjava then returns
        // without touching anything.
        Files.write(droppedOut, droppedStyleable);
        System.out.println("AarResFix: " + files.size() + " values files, " + changed + " rewritten, "
                + macros.size() + " macros inlined, dropped android attrs unknown to API 29: styles " + dropped
                + ", styleables " + droppedStyleable);
    }

    static Path droppedOut;
    static final Set<String> droppedStyleable = new TreeSet<>();

    static String styleableName(String openTag) {
        Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(openTag);
        // Takes the first name attribute in the opening tag, or "?" when there is none.
        return m.find() ? m.group(1).replace('.', '_') : "?";
    }

    /**
     * Adds each dropped attr back into its styleable array with its real framework id and an index
     * field, then recomputes every index field of that styleable.
     */
    static void patchR(Path dropped, Path androidAll, Path gen) throws Exception {
        Map<String, List<String>> drop = new TreeMap<>();
        for (String l : Files.readAllLines(dropped)) {
            if (l.isBlank()) continue;
            // Each line is "Styleable attr" separated by one space, as the res mode writes it.
            String[] p = l.trim().split(" ");
            drop.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
        }
        // Nothing was dropped, so the jar is not loaded and no R.java is touched.
        if (drop.isEmpty()) return;
        Class<?> attrs;
        // With a null parent, android classes resolve only from the given jar. The loader is
        // closed when the try block ends.
        try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[]{androidAll.toUri().toURL()}, null)) {
            // Loads android.R$attr without initializing it.
            attrs = Class.forName("android.R$attr", false, cl);
            int patched = 0;
            List<Path> rs;
            try (Stream<Path> s = Files.walk(gen)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
            for (Path r : rs) {
                String t = Files.readString(r);
                for (Map.Entry<String, List<String>> e : drop.entrySet()) {
                    String st = e.getKey();
                    Matcher am = Pattern.compile("public static final int\\[\\] " + st + " = \\{([^}]*)\\};").matcher(t);
                    // A styleable that this R.java does not declare is skipped.
                    if (!am.find()) continue;
                    List<Integer> ids = new ArrayList<>();
                    // Integer.decode accepts the 0x-prefixed hex entries.
                    for (String x : am.group(1).split(",")) if (!x.isBlank()) ids.add(Integer.decode(x.trim()));
                    Matcher fm = Pattern.compile("public static final int " + st + "_([A-Za-z0-9_]+) = (\\d+);").matcher(t);
                    Map<String, Integer> fieldId = new LinkedHashMap<>();
                    while (fm.find()) {
                        int idx = Integer.parseInt(fm.group(2));
                        // Maps each index field to the id at its index so it can be re-pointed
                        // after the array changes. An index past the array's end is ignored.
                        if (idx < ids.size()) fieldId.put(fm.group(1), ids.get(idx));
                    }
                    List<Integer> newIds = new ArrayList<>(ids);
                    StringBuilder extra = new StringBuilder();
                    for (String a : e.getValue()) {
                        int id;
                        // An attr that the jar's android.R$attr lacks is skipped.
                        try { id = attrs.getField(a).getInt(null); } catch (NoSuchFieldException x) { continue; }
                        // An attr whose field already exists is not added again, so a second run
                        // over the same R.java changes nothing.
                        if (fieldId.containsKey("android_" + a)) continue;
                        newIds.add(id);
                        fieldId.put("android_" + a, id);
                        // The 0 is a placeholder; the loop below sets the real index.
                        extra.append("\n        public static final int ").append(st).append("_android_").append(a).append(" = 0;");
                    }
                    // Sorting moves indexes. For example, ids [0x10, 0x30] plus a new 0x20 become
                    // [0x10, 0x20, 0x30], so the field that held 1 becomes 2 and the new field
                    // gets 1.
                    Collections.sort(newIds);
                    StringBuilder arr = new StringBuilder("public static final int[] " + st + " = {\n            ");
                    for (int i = 0; i < newIds.size(); i++) arr.append(i == 0 ? "" : ", ").append(String.format("0x%08x", newIds.get(i)));
                    arr.append("\n        };").append(extra);
                    // Splices in the rebuilt array, with any new fields written directly after it.
                    t = t.substring(0, am.start()) + arr + t.substring(am.end());
                    for (Map.Entry<String, Integer> f : fieldId.entrySet()) {
                        // Each field is found again by name, so the new placeholder fields are
                        // updated here too.
                        t = t.replaceFirst("public static final int " + st + "_" + f.getKey() + " = \\d+;",
                                "public static final int " + st + "_" + f.getKey() + " = " + newIds.indexOf(f.getValue()) + ";");
                    }
                    patched++;
                }
                // Every R.java found is written back, even when no styleable in it matched.
                Files.writeString(r, t);
            }
            System.out.println("AarResFix rjava: re-added " + drop + " in " + patched + " styleables");
        }
    }

    static String dropUnknown(String t, Pattern p, Set<String> known, Set<String> dropped) {
        Matcher m = p.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // The first group is the bare attr name, without android:.
            boolean keep = known.contains(m.group(1));
            if (!keep) dropped.add(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group() : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * An unknown macro reference is replaced by itself, so it stays in the text unchanged.
     */
    static String replaceMacros(String t, Map<String, String> macros) {
        Matcher m = MACRO_REF.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        return sb.toString();
    }
}
