package medida.na.gasto.gastonamedida.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the app.
 */
public class UtilHttp {

    /**
     * GET of the url; the body as text, each line ended by "\n". A failed request throws.
     */
    public static String getURLConnection(String url) throws IOException {
        // Android throws NetworkOnMainThreadException for network calls on the main thread, so
        // callers run this elsewhere.
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        // An HTTP error status makes getInputStream throw IOException, so error bodies are never
        // returned.
        try (BufferedReader leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String linha;
            while ((linha = leitor.readLine()) != null) {
                sb.append(linha).append("\n");
            }
            return sb.toString();
        } finally {
            // Runs after the reader is closed, on success and on failure.
            conexao.disconnect();
        }
    }
}
