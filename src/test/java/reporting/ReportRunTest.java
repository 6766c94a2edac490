package reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ReportRunTest {

    private static final Gson GSON = new Gson();

    private static final String RUN = "{\"id\":\"frr_1\",\"object\":\"reporting.report_run\",\"created\":1700000000,"
            + "\"livemode\":false,\"report_type\":\"balance.summary.1\",\"status\":\"%s\",\"succeeded_at\":1700000100,"
            + "\"result\":{\"id\":\"file_1\",\"object\":\"file\",\"size\":2048,\"type\":\"csv\"}}";

    @Test
    public void stripeJsonFillsTheModels() {
        ReportRun run = GSON.fromJson(String.format(RUN, "succeeded"), ReportRun.class);
        assertEquals("frr_1", run.getId());
        assertEquals("balance.summary.1", run.getReportType());
        assertEquals(Long.valueOf(1700000100L), run.getSucceededAt());
        assertEquals("file_1", run.getResult().getId());
        assertEquals(Long.valueOf(2048L), run.getResult().getSize());
        assertEquals(run, GSON.fromJson(String.format(RUN, "succeeded"), ReportRun.class));
        assertNotEquals(run, GSON.fromJson(String.format(RUN, "pending"), ReportRun.class));

        ReportType type = GSON.fromJson("{\"id\":\"balance.summary.1\",\"name\":\"Balance summary\","
                + "\"data_available_end\":1700000000,\"default_columns\":[\"category\",\"net\"],\"version\":1}", ReportType.class);
        assertEquals("Balance summary", type.getName());
        assertEquals(Long.valueOf(1700000000L), type.getDataAvailableEnd());
        assertEquals(2, type.getDefaultColumns().size());
    }
}
