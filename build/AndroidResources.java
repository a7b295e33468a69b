// Build step run by Maven before compiling (see pom.xml): Maven knows nothing of AARs, so this
// unpacks each library AAR (classes onto the class path, resources for aapt), merges the
// libraries' manifest entries into the app's manifest, runs Debian's aapt over the app's and the
// libraries' resources, and writes each library's R class with the ids aapt gave.
// Arguments: aarDir workDir classesDir appManifest appRes assets frameworkApk genDir
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * main runs the steps in a fixed order: AARs are unpacked and their res rewritten before aapt
 * reads them, the merged manifest is written before aapt reads it through -M, and the R classes
 * are built from the R.txt that aapt writes.
 */
public class AndroidResources {
    /**
     * Used with getAttributeNS so that the android:name attribute can key manifest elements.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), work = Paths.get(args[1]), classes = Paths.get(args[2]);
        Path appManifest = Paths.get(args[3]), appRes = Paths.get(args[4]), assets = Paths.get(args[5]);
        String framework = args[6];
        Path gen = Paths.get(args[7]);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarDir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
                for (Path p : ds) aars.add(p);
            }
        }
        // Sorting gives a stable order: an AAR later in this order overwrites same-named class
        // files from an earlier one, and its res comes later in the -S list.
        Collections.sort(aars);
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        List<String[]> libraries = new ArrayList<>(); // package, R.txt path
        List<Path> manifests = new ArrayList<>();
        for (Path aar : aars) {
            // For example, foo-1.0.aar unpacks into work/aar/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            unzip(aar, dir);
            extractJar(dir.resolve("classes.jar"), classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : ds) extractJar(jar, classes);
                }
            }
            Path res = dir.resolve("res");
            // A res tree with no regular file anywhere beneath it is left out of aapt's -S list.
            if (Files.isDirectory(res) && hasFiles(res)) {
                // Runs on every build, even when unzip skipped the unpack; a second pass changes
                // nothing because the rewritten text no longer matches the patterns.
                rewriteForAapt1(res);
                resDirs.add(res);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                manifests.add(manifest);
                // Only a library that has both a manifest and an R.txt gets an R class later.
                String pkg = parse(manifest).getDocumentElement().getAttribute("package");
                if (Files.exists(dir.resolve("R.txt"))) libraries.add(new String[]{pkg, dir.resolve("R.txt").toString()});
            }
        }
        Path merged = work.resolve("manifest").resolve("AndroidManifest.xml");
        String appPackage = mergeManifests(appManifest, manifests, merged);

        // The app's res is the first -S, so in aapt it takes precedence over the library dirs
        // added after it.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Files.createDirectories(gen);
        // -J writes the app package's R.java into gen, and --output-text-symbols writes the R.txt
        // that is read below into work.
        cmd.addAll(Arrays.asList("-I", framework, "-J", gen.toString(), "--output-text-symbols", work.toString(),
                "-F", work.resolve("resources.ap_").toString()));
        // aapt's output goes to the build log; a nonzero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        // Lines read "type class name value", for example "int string app_name 0x7f0b0001", keyed
        // as "string app_name"; the limit of 4 keeps a styleable's "{ ... }" array in one field.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], line);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (String[] lib : libraries) {
            // aapt's -J output already holds this package's R; writeR would replace it at the same
            // gen path.
            if (lib[0].equals(appPackage)) continue;
            // AARs that declare the same package have their R.txt lines merged into one sorted
            // set, which gives one R per package.
            byPackage.computeIfAbsent(lib[0], k -> new TreeSet<>()).addAll(Files.readAllLines(Paths.get(lib[1])));
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) writeR(e.getKey(), e.getValue(), ids, gen);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        Path done = dir.resolve(".unpacked");
        // The stamp is written only after every entry has been copied, so a failed unpack is
        // repeated, and the AAR is unpacked again once it is newer than the stamp.
        if (Files.exists(done) && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(zip)) >= 0) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(done, new byte[0]);
    }

    static void extractJar(Path jar, Path classes) throws IOException {
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries of the jars are not copied into classesDir.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the aapt2-only syntax of newer libraries into what aapt1 reads. */
    static void rewriteForAapt1(Path res) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                // Only the immediate folder decides, so values-v21 is handled as values and
                // layout-land as layout.
                String dir = f.getParent().getFileName().toString();
                String text = new String(Files.readAllBytes(f), "UTF-8"), out = text;
                if (dir.startsWith("values")) {
                    // For example, <id name="foo"/> becomes <item type="id" name="foo"/>; the next
                    // line handles the empty open-and-close form.
                    out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    out = out.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // For example, <dimen name="w">50%</dimen> becomes a fraction item that holds
                    // 50%.
                    out = out.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // Drops format from attr declarations of android: attributes, whichever
                    // attribute comes first.
                    out = out.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                } else if (dir.startsWith("layout")) {
                    // Each "@id/ reference in a layout becomes "@+id/, so aapt creates the id if
                    // no file declares it.
                    out = out.replaceAll("\"@id/", "\"@+id/");
                }
                // A file is written back only when a pattern changed it.
                if (!out.equals(text)) Files.write(f, out.getBytes("UTF-8"));
            }
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness getAttributeNS would not find android:name.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /** Adds the libraries' permissions and application components to the app's manifest. */
    static String mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
        Document app = parse(appManifest);
        Element root = app.getDocumentElement();
        String pkg = root.getAttribute("package");
        // The app manifest needs an application element, because library components are appended
        // to it.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        // Keys look like "activity/.MainActivity"; the app's own entries go in first, so a library
        // never adds a component the app already declares, and elements without android:name all
        // share the key "tag/".
        Set<String> seen = new HashSet<>();
        for (Element e : children(root)) seen.add(e.getTagName() + "/" + e.getAttributeNS(ANDROID_NS, "name"));
        for (Element e : children(application)) seen.add(e.getTagName() + "/" + e.getAttributeNS(ANDROID_NS, "name"));
        for (Path lib : libs) {
            Element libRoot = parse(lib).getDocumentElement();
            for (Element e : children(libRoot)) {
                String key = e.getTagName() + "/" + e.getAttributeNS(ANDROID_NS, "name");
                // startsWith also matches uses-permission-sdk-23; each permission is inserted
                // before the app's application element.
                if (e.getTagName().startsWith("uses-permission") && seen.add(key))
                    root.insertBefore(app.importNode(e, true), application);
                // Apart from permissions, only the children of a library's application are merged;
                // other top-level elements such as uses-sdk are not copied.
                if (!e.getTagName().equals("application")) continue;
                for (Element c : children(e)) {
                    String k = c.getTagName() + "/" + c.getAttributeNS(ANDROID_NS, "name");
                    if (seen.add(k)) application.appendChild(app.importNode(c, true));
                }
            }
        }
        Files.createDirectories(out.getParent());
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(w));
        // Placeholders anywhere in the text take the app's package, so "${applicationId}.provider"
        // becomes the package followed by ".provider".
        Files.write(out, w.toString().replace("${applicationId}", pkg).getBytes("UTF-8"));
        return pkg;
    }

    /**
     * Only direct element children, in document order; text and comments are skipped.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }

    /** Writes a library's R with the symbols of its R.txt and the values aapt gave them. */
    static void writeR(String pkg, Set<String> symbols, Map<String, String> ids, Path gen) throws IOException {
        // The TreeMap orders the nested classes by resource class name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String sym : symbols) {
            String[] f = sym.split(" ", 4);
            if (f.length < 4) continue;
            String line = ids.get(f[1] + " " + f[2]);
            // Symbols that are absent from aapt's R.txt are left out of the library's R.
            if (line == null) continue;
            String[] v = line.split(" ", 4);
            // Type and value come from aapt's line, not the library's; for example, a library line
            // "int string foo 0x7f0a0001" with aapt's "int string foo 0x7f0b0002" gives "public
            // static int foo = 0x7f0b0002;".
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(v[0]).append(' ').append(v[2]).append(" = ")
                    .append(v[3]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        // For example, package a.b.c goes to gen/a/b/c/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, src.toString().getBytes("UTF-8"));
    }
}
