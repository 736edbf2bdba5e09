// Stand-in for the incidence API server, which can't be reached here. Serves
// GET /districts/history/frozen-incidence/7 on 127.0.0.1 in the form MainActivity.loadIncidence reads:
// {"data": {"<ags>": {"ags", "name", "history": [{"weekIncidence", "date"}, ... 7 days]}}}.
// Each day's 7-day incidence is computed at every request from a data file (stubs/api/cases.csv):
// a line per district of ags, name, inhabitants and daily new cases, one column per date of the header
// (13 dates or more: the 7 days of history and the 6 before the first of them).
package incidenceapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class IncidenceApiServer {

    public static final String PATH = "/districts/history/frozen-incidence/7";
    static final int DAYS = 7;

    /** Starts the server on a free port of 127.0.0.1; stop it with stop(0). */
    public static HttpServer start(Path cases) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = history(Files.readAllLines(cases, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** New cases of the 7 days up to each of the last 7 days, per 100,000 inhabitants. */
    static String history(List<String> lines) {
        String[] dates = lines.get(0).split(",");
        StringBuilder json = new StringBuilder("{\"data\":{");
        for (int l = 1; l < lines.size(); l++) {
            String[] district = lines.get(l).split(",");
            double inhabitants = Double.parseDouble(district[2]);
            json.append(l > 1 ? "," : "").append('"').append(district[0]).append("\":{\"ags\":\"").append(district[0])
                    .append("\",\"name\":\"").append(district[1]).append("\",\"history\":[");
            for (int day = district.length - DAYS; day < district.length; day++) {
                int weekCases = 0;
                for (int d = day - DAYS + 1; d <= day; d++) {
                    weekCases += Integer.parseInt(district[d]);
                }
                json.append(day > district.length - DAYS ? "," : "").append("{\"weekIncidence\":")
                        .append(weekCases * 100000 / inhabitants).append(",\"date\":\"").append(dates[day]).append("\"}");
            }
            json.append("]}");
        }
        return json.append("}}").toString();
    }
}
