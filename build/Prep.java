import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: puts the classes of the Android libraries (AARs that
 * the dependency plugin copied to target/aar and target/aar-test) on the class path, adapts a copy
 * of their resources to what Debian's aapt2 (Android 10) reads, compiles them and src/main/res
 * with aapt2 and links them into the resource APK, writes one R.java per package, and tells
 * Robolectric where they are.
 */
public class Prep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String R_PACKAGE = "veldenia.ambi";
    static final int L_STAR = 0x01010647;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("aar-classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path libres = target.resolve("libres");
        deleteTree(libres);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : list(target.resolve("aar"))) {
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (p.find() && !packages.contains(p.group(1))) packages.add(p.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory() && keepFolder(n)) {
                        Path out = libres.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Path res = libres.resolve(name).resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        for (Path aar : list(target.resolve("aar-test"))) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry e = zip.getEntry("classes.jar");
                if (e != null) unzip(zip.getInputStream(e), testClasses);
            }
        }
        copyTree(classes, Files.createDirectories(target.resolve("classes")), base.resolve("stubs/main"));
        adapt(resDirs);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        Path flat = target.resolve("flat");
        deleteTree(flat);
        Files.createDirectories(flat);
        List<Path> compiled = new ArrayList<>();
        for (Path r : resDirs) compiled.add(compile(r, flat.resolve(r.getParent().getFileName() + ".zip")));
        Path stableIds = target.resolve("stable-ids.txt");
        compiled.add(compile(attrPinsApart(base.resolve("src/main/res"), target.resolve("mainres"), stableIds),
                flat.resolve("main.zip")));
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay",
                "--no-version-vectors", "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "--java", gen.toString(), "-o", apk.toString(),
                "--custom-package", R_PACKAGE));
        if (Files.size(stableIds) > 0) cmd.addAll(List.of("--stable-ids", stableIds.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        packages.add("veldenia.occhio");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // The first library is the base, the others overlay it in library order, the app's res last
        // so that its values win.
        cmd.add(compiled.get(0).toString());
        for (Path z : compiled.subList(1, compiled.size())) cmd.addAll(List.of("-R", z.toString()));
        run(cmd, "aapt2 link failed");
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                putLStarBack(r);
            }
        }
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=" + R_PACKAGE + "\n");
    }

    /** The Android 10 framework that aapt2 links against knows nothing of API 30 and newer. */
    static boolean keepFolder(String entry) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(entry.split("/")[1]);
        return !m.find() || Integer.parseInt(m.group(1)) < 30;
    }

    /** aapt2 (Android 10) knows no {@code <macro>}, and its framework no android:lStar. */
    static void adapt(List<Path> resDirs) throws IOException {
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs) {
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        for (Path f : files) {
            String t = read(f);
            Matcher m = macro.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Path f : files) {
            String t = read(f), o = t;
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
            }
            t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                    .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            if (!t.equals(o)) Files.writeString(f, t);
        }
    }

    /** Puts android:lStar, which the Android 10 framework doesn't know, back into ColorStateListItem. */
    static void putLStarBack(Path r) throws IOException {
        String t = read(r);
        Matcher m = Pattern.compile("(public static final int\\[\\] ColorStateListItem *= *\\{)([^}]*)(\\};)").matcher(t);
        if (!m.find()) return;
        List<String> ids = Arrays.stream(m.group(2).split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(ArrayList::new));
        int at = 0;
        while (at < ids.size() && Long.decode(ids.get(at)) < L_STAR) at++;
        ids.add(at, String.format("0x%08x", L_STAR));
        t = t.substring(0, m.start(2)) + " " + String.join(", ", ids) + " " + t.substring(m.end(2));
        Matcher f = Pattern.compile("(public static (?:final )?int ColorStateListItem_(\\w+) *= *)(\\d+);").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (f.find()) {
            int i = Integer.parseInt(f.group(3));
            f.appendReplacement(sb, f.group(1) + (i >= at ? i + 1 : i) + ";");
        }
        f.appendTail(sb);
        t = sb.toString();
        int end = t.indexOf(';', t.indexOf("int[] ColorStateListItem")) + 1;
        t = t.substring(0, end) + "\n    public static int ColorStateListItem_android_lStar = " + at + ";"
                + t.substring(end);
        Files.writeString(r, t);
    }

    /**
     * Once one attr is public, aapt2 (Android 10) moves every other attr into a type of its own
     * (^attr-private), which shifts the type ids after it. So the app's attr pins
     * ({@code <public type="attr" .../>}) reach the link as stable ids instead: a copy of the res
     * folder without them is compiled.
     */
    static Path attrPinsApart(Path res, Path copy, Path stableIds) throws IOException {
        deleteTree(copy);
        copyTree(res, copy, null);
        Pattern pin = Pattern.compile("\\s*<public type=\"attr\" name=\"([^\"]+)\" id=\"(0x[0-9a-fA-F]+)\"\\s*/>");
        StringBuilder ids = new StringBuilder();
        try (Stream<Path> s = Files.walk(copy.resolve("values"))) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = read(f);
                Matcher m = pin.matcher(t);
                boolean any = false;
                while (m.find()) {
                    any = true;
                    ids.append("veldenia.occhio:attr/").append(m.group(1)).append(" = ").append(m.group(2)).append("\n");
                }
                if (any) Files.writeString(f, m.reset().replaceAll(""));
            }
        }
        Files.writeString(stableIds, ids.toString());
        return copy;
    }

    /** Compiles one res folder into a zip of flat files for aapt2 link. */
    static Path compile(Path res, Path out) throws Exception {
        run(List.of("aapt2", "compile", "--dir", res.toString(), "-o", out.toString()), "aapt2 compile failed: " + res);
        return out;
    }

    static void run(List<String> cmd, String failure) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException(failure);
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies a tree; with stubs, a library class that stubs/ stands in for (same name, or nested in
     * it) is not copied: the stand-in wins.
     */
    static void copyTree(Path from, Path to, Path stubs) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String name = from.relativize(p).toString();
                if (stubs != null && name.endsWith(".class") && Files.exists(stubs.resolve(name.replaceAll("(\\$.*)?\\.class$", ".java")))) continue;
                Path out = to.resolve(name);
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
