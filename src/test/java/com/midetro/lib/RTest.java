/*
 * Scans every library source under src/main/java/com/midetro for R.type.name uses and checks by
 * reflection that com.midetro.lib.R and com.atm.idea.R give each one the same int. The test runs
 * as plain JUnit and reads files relative to the working directory.
 */
package com.midetro.lib;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * aapt 生成的 com.atm.idea.R 须给库代码用到的 com.midetro.lib.R 名字同样的值（库代码编进了这些数字）。
 */
public class RTest {

    @Test
    public void appResourcesKeepTheIdsLibraryCodeUses() throws Exception {
        // For R.drawable.default_img, group 1 is drawable and group 2 is default_img; the \b keeps
        // names such as MyR.id from matching.
        Pattern use = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/midetro"))) {
            // Path.endsWith compares whole name elements, so only files named exactly R.java are
            // skipped, not, say, BaseR.java.
            sources = files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java"))
                    .collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = use.matcher(new String(Files.readAllBytes(source), "UTF-8"));
            while (m.find()) {
                String name = m.group(1) + "." + m.group(2);
                // A missing R class or field throws here and fails the test instead of reaching
                // the comparison.
                assertEquals(name, Class.forName("com.midetro.lib.R$" + m.group(1)).getField(m.group(2)).getInt(null),
                        Class.forName("com.atm.idea.R$" + m.group(1)).getField(m.group(2)).getInt(null));
            }
        }
    }
}
