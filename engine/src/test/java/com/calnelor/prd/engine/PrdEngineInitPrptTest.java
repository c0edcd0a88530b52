/*
 * Checks how initPrpt extracts bundle resources into a folder named after the report id, inside
 * the resource folder.
 */
package com.calnelor.prd.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PrdEngineInitPrptTest extends EngineTestBase {

    @Test
    void entriesTakeTheirMimeSuffixOnceAndNoneIsWrittenOutsideTheReportFolder() throws Exception {
        byte[] png = PrptBundles.png();
        // Three entries: one without a suffix, one already ending in .png, and one whose name
        // climbs out of the folder.
        File prpt = write(PrptBundles.report()
                .entry("img1", "image/png", png)
                .entry("img2.png", "image/png", png)
                .entry("../x", "image/png", png));

        ENGINE.initPrpt(prpt.getPath(), ID);

        File folder = dir.resolve(ID).toFile();
        // img1 gets the .png suffix from its mime type, and getResourcePath resolves to the file
        // inside the id folder.
        assertEquals(new File(folder, "img1.png"), ENGINE.getResourcePath(ID, "img1.png"));
        assertArrayEquals(png, Files.readAllBytes(ENGINE.getResourcePath(ID, "img1.png").toPath()));
        assertArrayEquals(png, Files.readAllBytes(ENGINE.getResourcePath(ID, "img2.png").toPath()));
        assertFalse(new File(folder, "img1").exists());
        // A name that already ends in the suffix is not suffixed a second time.
        assertFalse(new File(folder, "img2.png.png").exists());
        // The ../x entry is written neither as x nor as x.png beside the id folder.
        assertFalse(dir.resolve("x").toFile().exists());
        assertFalse(dir.resolve("x.png").toFile().exists());
    }
}
