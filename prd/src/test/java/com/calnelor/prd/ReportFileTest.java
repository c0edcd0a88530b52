/*
 * Covers three file routes of the report engine. extional serves a report's resource entries,
 * including images linked from HTML output. download-limits returns the download settings, and
 * down_prpt returns the stored report file. A resource must be requested by its entry name plus
 * suffix. A path that climbs out of the version's resource folder is refused both over HTTP and
 * when the service is called directly with a mock response.
 */
package com.calnelor.prd;

import static com.calnelor.prd.engine.PrptBundles.jndi;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.bi.commons.authority.service.TokenManagerService;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.prd.engine.PrptBundles;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.service.ReportQueryService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 报表资源(extional)与下载设置、报表文件下载
 */
class ReportFileTest extends ServiceTestBase {

    private static final byte[] PNG = PrptBundles.png();

    @Autowired
    private ReportQueryService reportQueryService;
    @Autowired
    private TokenManagerService tokens;

    @Test
    void extionalServesTheImageEntryUnderItsSuffixedNameAndNothingOutsideTheFolder() throws Exception {
        String id = report("svc_file_img", PrptBundles.report().entry("logo", "image/png", PNG));
        // 打开报表(取参数)时拉取文件, initPrpt 把 bundle 条目解到版本的资源目录
        obj(ENGINE + "params/" + id, A);
        String extional = ENGINE + "extional/" + id + "/";

        ResponseEntity<byte[]> logo = call(HttpMethod.GET, extional + "logo.png", null, A);
        assertEquals(200, logo.getStatusCodeValue());
        assertArrayEquals(PNG, logo.getBody());
        // The bare entry name without its .png suffix is not served, so clients must use the
        // suffixed name.
        assertEquals(404, call(HttpMethod.GET, extional + "logo", null, A).getStatusCodeValue());

        // 资源目录为 <tmp>/<版本 id>/, 上一级放一个文件
        File secret = new File(System.getProperty("java.io.tmpdir"), "svc-secret.txt");
        Files.writeString(secret.toPath(), "secret");
        try {
            // %2F encodes the slash. The request must fail with a 4xx status, and any body must
            // not contain the file's text.
            ResponseEntity<byte[]> climb = call(HttpMethod.GET, extional + "..%2Fsvc-secret.txt", null, A);
            assertTrue(climb.getStatusCode().is4xxClientError());
            assertTrue(climb.getBody() == null || !new String(climb.getBody()).contains("secret"));
            // Tomcat 不放行编码的斜杠, 名称经服务本身时同样被拒
            MockHttpServletResponse response = new MockHttpServletResponse();
            RequestUserContext.set(tokens.getUser(A));
            try {
                // Calls the service with the user context set from token A, as a request would,
                // and expects 404 with an empty body.
                reportQueryService.extionalFile(id, "../svc-secret.txt", response);
            } finally {
                RequestUserContext.clear();
            }
            assertEquals(404, response.getStatus());
            assertEquals(0, response.getContentAsByteArray().length);
        } finally {
            secret.delete();
        }
    }

    @Test
    void extionalServesTheImagesThatTheHtmlOutputLinks() throws Exception {
        MY.execute("CREATE TABLE IF NOT EXISTS svc_file_pics (id INT PRIMARY KEY, pic BLOB)");
        MY.update("DELETE FROM svc_file_pics");
        MY.update("INSERT INTO svc_file_pics VALUES (1, ?)", (Object) PNG);
        dataSource("svc_file_my", 1);
        String id = report("svc_file_html", PrptBundles.sql(jndi("svc_file_my"), "SELECT id, pic FROM svc_file_pics"));
        try {
            String html = new String(run(id, PrptType.HTML, 0, 0).getBody(), StandardCharsets.UTF_8);
            // The regex captures the first extional URL ending in .png inside a quoted attribute.
            // Fetching it with token A must return the original image bytes.
            Matcher link = Pattern.compile("(" + ENGINE + "extional/[^\"]+\\.png)\"").matcher(html);
            assertTrue(link.find(), html);
            ResponseEntity<byte[]> image = call(HttpMethod.GET, link.group(1), null, A);
            assertEquals(200, image.getStatusCodeValue(), link.group(1));
            assertArrayEquals(PNG, image.getBody());
        } finally {
            MY.update("DELETE FROM svc_file_pics");
        }
    }

    @Test
    void downloadLimitsAndThePrptFile() throws Exception {
        // Called without a token, so this route must answer anonymous callers; the test expects
        // limitNum 1000 and excelOn false.
        JSONObject limits = obj(ENGINE + "download-limits", null);
        assertEquals(1000, limits.getIntValue("limitNum"));
        assertEquals(false, limits.getBoolean("excelOn"));

        byte[] file = prpt(PrptBundles.report().entry("logo", "image/png", PNG));
        // down_prpt must return exactly the uploaded bytes as an attachment, so the stored copy
        // comes back unchanged.
        String id = report("svc_file_down", file, false);
        ResponseEntity<byte[]> down = call(HttpMethod.GET, ENGINE + "down_prpt/" + id, null, A);
        assertEquals(200, down.getStatusCodeValue());
        assertArrayEquals(file, down.getBody());
        assertTrue(down.getHeaders().getFirst("Content-Disposition").startsWith("attachment"));
    }
}
