package medida.na.gasto.gastonamedida.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class UtilDatasTest {

    @Test
    public void dataDigitadaAAtardeGuardaAHoraDaTarde() {
        TimeZone padrao = TimeZone.getDefault();
        try {
            // a zone where it is now about three in the afternoon
            int horaUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            int deslocamento = (15 - horaUtc + 24) % 24;
            TimeZone.setDefault(new SimpleTimeZone((deslocamento > 12 ? deslocamento - 24 : deslocamento) * 3600000, "tarde"));
            Calendar data = UtilDatas.convertStringData("10/03/2024");
            assertEquals("10/03/2024", UtilDatas.converteDataString(data));
            assertEquals(Calendar.PM, data.get(Calendar.AM_PM));
            assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), data.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(padrao);
        }
    }
}
