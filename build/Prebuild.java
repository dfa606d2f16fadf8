// Build step run by Maven before compiling (java build/Prebuild.java <basedir> <android-all jar> <build dir> <local repo>):
// 1. unpacks the AARs that Maven downloaded to target/aars: their classes into target/classes (on every
//    class path of the build), their res/ and package names for aapt;
// 2. links the resources with Debian's aapt: R for com.ixtavan.ei and every other R package, and
//    target/resources.ap_ for Robolectric;
// 3. writes the kotlinx.android.synthetic accessors for the layouts that the sources import;
// 4. copies src/main/java, less the files that build/excluded.txt keeps out, to target/app-src;
// 5. jetifies ARouter's annotation processor into the local repository as local.jetified:arouter-compiler, as
//    Gradle's Jetifier does, so that it takes @Route on androidx fragments.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

/**
 * Runs its steps from main in a fixed order; every step reads the static base and target, so main
 * must set both before any step runs.
 */
public class Prebuild {
    /**
     * Absolute project and build directories, taken from args[0] and args[2]; every path a step
     * reads or writes is resolved against one of them.
     */
    static Path base, target;
    /**
     * Framework resources that aapt links against with -I, so that android: references in the
     * resources resolve; this fixed system path must exist on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * R packages that are always generated. They seed a sorted set that unpackAars extends with
     * each AAR's manifest package, so a package listed here and also found in an AAR appears once.
     */
    static final String[] OWN_R = {"com.ixtavan.ei.common", "com.ixtavan.ei.contact", "com.ixtavan.ei.library",
        "com.ixtavan.ei.me", "com.ixtavan.ei.message", "com.ixtavan.ei.workbench", "com.ixtavan.ei.push",
        "com.baijiahulian.pay.sdk", "com.valravia.android.zenberix_basesdk", "com.zenberix.livecore",
        "com.zenberix.playback.ui", "com.zenberix.video_meeting", "com.zenberix.wzzbvideoplayer"};

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[2]).toAbsolutePath();
        // Entry names of the android-all jar, such as android/widget/TextView.class, which
        // viewType searches to qualify bare layout tags.
        Set<String> androidClasses = listJar(Paths.get(args[1]));
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(Arrays.asList(OWN_R));
        // Must run before link, which takes the res directories and package names gathered here.
        unpackAars(resDirs, packages);
        // Must run before synthetic, which scans the copied sources in target/app-src for layout
        // imports.
        copySources();
        link(resDirs, packages);
        synthetic(androidClasses);
        // Reads the processor jar from target/aars, next to the AARs.
        jetifyArouterCompiler(target.resolve("aars/arouter-compiler-1.5.2.jar"), Paths.get(args[3]));
        // Robolectric reads this file from the test class path under com/android/tools. Its paths
        // point at the unmerged src/main files and at the resources.ap_ that link wrote, and it is
        // rewritten on every run.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_merged_resources=" + base.resolve("src/main/res") + "\n"
            + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
            + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
            + "android_custom_package=com.ixtavan.ei\n");
    }

    /**
     * Writes the rewritten jar and a POM in the local repository's layout for
     * local.jetified:arouter-compiler:1.5.2, so Maven resolves it like a downloaded artifact.
     */
    static void jetifyArouterCompiler(Path src, Path repo) throws IOException {
        Path dir = repo.resolve("local/jetified/arouter-compiler/1.5.2");
        Path jar = dir.resolve("arouter-compiler-1.5.2.jar");
        // Done once: an existing jar is kept as it is, so it must be deleted for the rewrite to
        // run again.
        if (Files.exists(jar)) return;
        Files.createDirectories(dir);
        // The dotted name is matched here, not the slash form matched in unpackAars. The length
        // prefix is part of the pattern, so a longer constant that only begins with this name,
        // such as one ending in FragmentActivity, keeps its bytes.
        byte[] from = utf8Constant("android.support.v4.app.Fragment"), to = utf8Constant("androidx.fragment.app.Fragment");
        try (ZipFile z = new ZipFile(src.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] bytes;
                try (InputStream in = z.getInputStream(e)) { bytes = in.readAllBytes(); }
                // Only class files are rewritten; every other entry is copied byte for byte.
                if (e.getName().endsWith(".class")) bytes = replace(bytes, from, to);
                // A fresh entry with only the name is written instead of the old one: a rewritten
                // class is one byte shorter (31 name bytes become 30), so the old stored size and
                // CRC would no longer fit.
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(bytes);
                zo.closeEntry();
            }
        }
        // The POM names the processor's own dependencies, so Maven fetches them together with it.
        StringBuilder pom = new StringBuilder("<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
            + "<groupId>local.jetified</groupId><artifactId>arouter-compiler</artifactId><version>1.5.2</version><dependencies>");
        for (String d : List.of("com.alibaba:arouter-annotation:1.0.6", "com.squareup:javapoet:1.8.0", "org.apache.commons:commons-lang3:3.5",
                "org.apache.commons:commons-collections4:4.1", "com.alibaba:fastjson:1.2.69")) {
            // Each coordinate is group:artifact:version, split into the three POM elements.
            String[] g = d.split(":");
            pom.append("<dependency><groupId>").append(g[0]).append("</groupId><artifactId>").append(g[1])
                .append("</artifactId><version>").append(g[2]).append("</version></dependency>");
        }
        Files.writeString(dir.resolve("arouter-compiler-1.5.2.pom"), pom.append("</dependencies></project>\n"));
    }

    /** A class file's CONSTANT_Utf8 body: its length, then its bytes. */
    static byte[] utf8Constant(String s) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] out = new byte[b.length + 2];
        // The length is stored big-endian in two bytes. For android.support.v4.app.Fragment, 31
        // bytes of text give 0x00 0x1F and a 33-byte pattern. Only the low 16 bits are kept, so s
        // must encode to at most 65535 bytes. For ASCII names like these, the class file's
        // modified UTF-8 and plain UTF-8 agree.
        out[0] = (byte) (b.length >> 8);
        out[1] = (byte) b.length;
        System.arraycopy(b, 0, out, 2, b.length);
        return out;
    }

    /**
     * Returns a copy of data in which every non-overlapping occurrence of from, found left to
     * right, is replaced by to. Each match changes the length by to.length minus from.length. from
     * must not be empty, since an empty pattern matches at i without moving it forward.
     */
    static byte[] replace(byte[] data, byte[] from, byte[] to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; ) {
            // The bound check keeps the compared range inside data near its end, where
            // Arrays.equals would otherwise throw for a range past the last byte.
            if (i <= data.length - from.length && Arrays.equals(data, i, i + from.length, from, 0, from.length)) {
                out.write(to, 0, to.length);
                i += from.length;
            } else {
                out.write(data[i++]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Collects every entry name, directories included, reading only the zip's entry list; nothing
     * is extracted.
     */
    static Set<String> listJar(Path jar) throws IOException {
        Set<String> names = new HashSet<>();
        try (ZipFile z = new ZipFile(jar.toFile())) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    static void unpackAars(List<Path> resDirs, Set<String> packages) throws Exception {
        Path aars = target.resolve("aars"), out = target.resolve("aar");
        Path merged = target.resolve("aar/.classes-unpacked-2");
        List<Path> list;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so that the res directories, and so the -S order aapt gets after the app's
            // own res, are the same from run to run.
            list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The marker counts only if every AAR was already unpacked; a single newly unpacked one
        // clears fresh and forces all classes to be copied again.
        boolean fresh = Files.exists(merged);
        for (Path aar : list) {
            // For example, target/aars/foo-1.0.aar unpacks to target/aar/foo-1.0. A directory that
            // already exists is taken as complete and is not checked.
            Path dir = out.resolve(aar.getFileName().toString().replace(".aar", ""));
            if (!Files.exists(dir)) {
                fresh = false;
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        if (e.isDirectory()) continue;
                        Path f = dir.resolve(e.getName()).normalize();
                        Files.createDirectories(f.getParent());
                        try (InputStream in = z.getInputStream(e)) {
                            Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            // Every AAR must carry an AndroidManifest.xml, or readString throws and the build
            // stops. The first package attribute found in its text is taken.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        if (fresh) return;
        // their classes go to the project's own output, which is on every class path of the build
        Path classes = target.resolve("classes");
        for (Path aar : list) {
            Path dir = out.resolve(aar.getFileName().toString().replace(".aar", ""));
            List<Path> jars = new ArrayList<>();
            // classes.jar and any jars under libs are all copied to the same tree, so where two
            // jars hold the same entry, the one written later wins.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                try (ZipFile z = new ZipFile(jar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        // Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module
                        if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module")) continue;
                        Path f = classes.resolve(e.getName()).normalize();
                        Files.createDirectories(f.getParent());
                        try (InputStream in = z.getInputStream(e)) {
                            byte[] bytes = in.readAllBytes();
                            // jetified as Gradle's Jetifier does: ARouter's navigation knows the support Fragment
                            if (e.getName().endsWith(".class")) bytes = replace(bytes, SUPPORT_FRAGMENT, ANDROIDX_FRAGMENT);
                            // Files.write replaces a file left over from an earlier run.
                            Files.write(f, bytes);
                        }
                    }
                }
            }
        }
        // Written last, so a run that fails while copying leaves no marker and the next run copies
        // everything again.
        Files.write(merged, new byte[0]);
    }

    /**
     * Class references in class files use this slash form, with 31 and 30 name bytes after the
     * length prefix. Both fields are set at class initialisation, before main runs, even though
     * they are declared below unpackAars.
     */
    static final byte[] SUPPORT_FRAGMENT = utf8Constant("android/support/v4/app/Fragment");
    static final byte[] ANDROIDX_FRAGMENT = utf8Constant("androidx/fragment/app/Fragment");

    /**
     * Rebuilds target/app-src as a copy of src/main/java without the excluded paths. Each line of
     * build/excluded.txt loses its # comment and surrounding blanks. An entry ending in / drops
     * everything below that directory, and any other entry drops that one file: com/x/ drops
     * com/x/A.kt and com/x/y/B.java, while com/x/A.kt drops only itself.
     */
    static void copySources() throws IOException {
        Path src = base.resolve("src/main/java"), dst = target.resolve("app-src");
        List<String> excluded = new ArrayList<>();
        // build/excluded.txt must exist; readAllLines throws otherwise.
        for (String line : Files.readAllLines(base.resolve("build/excluded.txt"))) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) excluded.add(line);
        }
        // Emptied first so that a file deleted from the sources, or newly excluded, does not stay
        // in the copy, and so that Files.copy, which refuses an existing target, can run.
        deleteTree(dst);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString();
                // rel uses the platform's separator, which is what the / in the entries is
                // compared against.
                if (excluded.stream().anyMatch(x -> x.endsWith("/") ? rel.startsWith(x) : rel.equals(x))) continue;
                Path d = dst.resolve(rel);
                Files.createDirectories(d.getParent());
                Files.copy(f, d);
            }
        }
    }

    /**
     * Deletes dir and everything under it, and does nothing if dir is absent. A child sorts after
     * its directory, so reverse order deletes each child first; a directory can only be deleted
     * once it is empty.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /**
     * Runs aapt once. It writes R.java for the manifest's package and for each extra package under
     * generated-sources/r, and the linked resources to target/resources.ap_. A non-zero exit fails
     * the build.
     */
    static void link(List<Path> resDirs, Set<String> packages) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        // Cleared so that the R of a package no longer listed does not stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's own package is left out of --extra-packages, since aapt already writes R for
        // the manifest's package; this changes the caller's set.
        packages.remove("com.ixtavan.ei");
        // -m puts each R.java in its package directories under -J, -f overwrites an existing
        // resources.ap_, and --auto-add-overlay lets a later -S directory add resources that the
        // first one lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
            "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
            "--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // The app's res comes before every AAR's. aapt gives precedence to the first -S directory
        // that holds a resource, so the app's resources override library resources of the same
        // name.
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        // inheritIO sends aapt's messages to the build log, and waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** Accessors as the Kotlin Android Extensions gave them: a property per view id, typed by its view. */
    static void synthetic(Set<String> androidClasses) throws Exception {
        // Cleared first so that layouts no longer imported leave no accessor files behind.
        Path out = target.resolve("generated-sources/synthetic");
        deleteTree(out);
        Set<String> layouts = new TreeSet<>();
        // Captures the name only up to the next dot, so imports of both
        // kotlinx.android.synthetic.main.activity_login.* and
        // kotlinx.android.synthetic.main.activity_login.view.* give activity_login.
        Pattern imp = Pattern.compile("import kotlinx\\.android\\.synthetic\\.main\\.(\\w+)");
        // Only the copied sources and the optional stubs tree are scanned, not src/main/java, so
        // imports in an excluded file generate nothing.
        for (Path root : List.of(target.resolve("app-src"), base.resolve("stubs"))) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".kt"))::iterator) {
                    Matcher m = imp.matcher(Files.readString(f));
                    while (m.find()) layouts.add(m.group(1));
                }
            }
        }
        Path helper = out.resolve("kotlinx/android/synthetic/SyntheticViews.java");
        Files.createDirectories(helper.getParent());
        // One helper is shared by all layouts. The Fragment overload goes through getView, so a
        // fragment without a view yields null; the Activity and Dialog overloads call findViewById
        // directly.
        Files.writeString(helper, "package kotlinx.android.synthetic;\n\n"
            + "/** Finds a view by id the way the Kotlin Android Extensions did; null where it is not there. */\n"
            + "public final class SyntheticViews {\n"
            + "    public static <T extends android.view.View> T find(android.view.View v, int id) { return v == null ? null : (T) v.findViewById(id); }\n"
            + "    public static <T extends android.view.View> T find(android.app.Activity a, int id) { return (T) a.findViewById(id); }\n"
            + "    public static <T extends android.view.View> T find(android.app.Dialog d, int id) { return (T) d.findViewById(id); }\n"
            + "    public static <T extends android.view.View> T find(androidx.fragment.app.Fragment f, int id) { return find(f.getView(), id); }\n"
            + "}\n");
        for (String layout : layouts) {
            // Insertion-ordered, so properties follow the layout's document order. A fresh seen
            // set per layout lets two layouts include the same file.
            Map<String, String> ids = new LinkedHashMap<>();
            collectIds(layout, ids, androidClasses, new HashSet<>());
            StringBuilder main = new StringBuilder(), view = new StringBuilder();
            // Each layout gets its own package, so the same id in two layouts causes no clash; the
            // View variant goes into the .view subpackage that the imports name.
            String head = "@file:Suppress(\"UNCHECKED_CAST\", \"unused\")\n\npackage kotlinx.android.synthetic.main." + layout;
            main.append(head).append("\n\nimport kotlinx.android.synthetic.SyntheticViews\n\n");
            view.append(head).append(".view\n\nimport kotlinx.android.synthetic.SyntheticViews\n\n");
            for (Map.Entry<String, String> e : ids.entrySet()) {
                // For an id title on a TextView, each receiver gets a line like val
                // android.app.Activity.title get() =
                // SyntheticViews.find<android.widget.TextView>(this, com.ixtavan.ei.R.id.title).
                // find runs on every read; nothing is cached.
                String get = " get() = SyntheticViews.find<" + e.getValue() + ">(this, com.ixtavan.ei.R.id." + e.getKey() + ")\n";
                for (String recv : List.of("android.app.Activity", "androidx.fragment.app.Fragment", "android.app.Dialog"))
                    main.append("val ").append(recv).append('.').append(e.getKey()).append(get);
                view.append("val android.view.View.").append(e.getKey()).append(get);
            }
            Path dir = out.resolve("kotlinx/android/synthetic/main/" + layout);
            // Creates the layout directory and its view subdirectory in one call.
            Files.createDirectories(dir.resolve("view"));
            Files.writeString(dir.resolve(layout + ".kt"), main);
            Files.writeString(dir.resolve("view/" + layout + ".kt"), view);
        }
    }

    /**
     * Adds the ids of a layout, and of the layouts it includes, to ids, keyed by bare id name.
     * seen stops a layout from being read twice in one tree, which also ends include cycles. A
     * missing layout file fails the build with its name.
     */
    static void collectIds(String layout, Map<String, String> ids, Set<String> android, Set<String> seen) throws Exception {
        if (!seen.add(layout)) return;
        Path f = base.resolve("src/main/res/layout/" + layout + ".xml");
        if (!Files.exists(f)) throw new IllegalStateException("no layout " + layout + " for its synthetic import");
        // The parser is not namespace-aware, so attributes are looked up by their literal
        // qualified names; a layout's id is found only when written with the android: prefix.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
        walk(doc.getDocumentElement(), ids, android, seen);
    }

    /**
     * Visits el and its element descendants depth-first in document order, keeping the first type
     * seen for each id. getAttribute gives an empty string for an absent attribute, which is how a
     * missing id is recognised.
     */
    static void walk(Element el, Map<String, String> ids, Set<String> android, Set<String> seen) throws Exception {
        String tag = el.getTagName();
        String id = el.getAttribute("android:id");
        if (tag.equals("include")) {
            // For example, @layout/item_header becomes item_header.
            String inc = el.getAttribute("layout").replace("@layout/", "");
            Map<String, String> sub = new LinkedHashMap<>();
            collectIds(inc, sub, android, seen);
            // The include's own id names the included root, whose type is not looked up, so it is
            // typed android.view.View. It is put before the included ids, so it wins a clash with
            // them.
            if (!id.isEmpty()) ids.putIfAbsent(id.replaceAll("@\\+?id/", ""), "android.view.View");
            sub.forEach(ids::putIfAbsent);
        } else if (!id.isEmpty() && !tag.equals("fragment")) {
            // fragment elements are skipped because their id names no view. A view element takes
            // its type from its class attribute, and both @+id/x and @id/x become x.
            ids.putIfAbsent(id.replaceAll("@\\+?id/", ""), viewType(tag.equals("view") ? el.getAttribute("class") : tag, android));
        }
        NodeList kids = el.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++)
            if (kids.item(i) instanceof Element) walk((Element) kids.item(i), ids, android, seen);
    }

    /**
     * A dotted tag is taken as a class name, with $ turned into . so that a nested class a.B$C
     * reads a.B.C in Kotlin. A bare tag is looked up in android.widget, android.view and
     * android.webkit, in that order: TextView gives android.widget.TextView, SurfaceView gives
     * android.view.SurfaceView and WebView gives android.webkit.WebView. Any other bare tag falls
     * back to android.view.View.
     */
    static String viewType(String tag, Set<String> android) {
        if (tag.contains(".")) return tag.replace('$', '.');
        for (String pkg : List.of("android.widget.", "android.view.", "android.webkit."))
            if (android.contains((pkg + tag).replace('.', '/') + ".class")) return pkg + tag;
        return "android.view.View";
    }
}
