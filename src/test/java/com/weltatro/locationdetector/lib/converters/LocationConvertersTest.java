/*
 * Runs list data through the converters used for export and import. JSON has to round-trip every
 * field, including nulls. TXT keeps only the name and coordinates and rejects any line that does
 * not have exactly three fields. KML and GPX are checked only on the XML they generate, by
 * counting matches of the expected elements.
 */
package com.weltatro.locationdetector.lib.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.enums.FileFormatType;
import com.weltatro.locationdetector.lib.exception.ParsingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The converters that export and import use. */
@RunWith(RobolectricTestRunner.class)
public class LocationConvertersTest {

    /**
     * Two places: the first has an ampersand and a comma in its name plus an accuracy and a date;
     * the second has neither accuracy nor date, to cover the null paths.
     */
    private static final List<LocationInfo> PLACES = Arrays.asList(
            place("Tom & Jerry, home", "10.5", "-20.25", 4.5f, new Date(1500000000000L)),
            place("Alpha", "-33.75", "151.5", null, null));

    @Test
    public void jsonAndTxtGiveBackTheFieldsTheyWrite() throws Exception {
        LocationConverter json = LocationConverterFactory.getConverter(FileFormatType.JSON);
        List<LocationInfo> back = json.parseData(json.generateData(PLACES));
        // This whole-list comparison relies on LocationInfo equality; the following asserts check
        // accuracy and date on their own.
        assertEquals(PLACES, back);
        assertEquals(Float.valueOf(4.5f), back.get(0).getAccuracy());
        assertEquals(new Date(1500000000000L), back.get(0).getCreationDate());
        assertNull(back.get(1).getAccuracy());
        assertNull(back.get(1).getCreationDate());

        LocationConverter txt = LocationConverterFactory.getConverter(FileFormatType.TXT);
        back = txt.parseData(txt.generateData(PLACES));
        // TXT keeps only the name and coordinates. The comma in the name comes back as an
        // underscore, because a comma separates the fields.
        assertEquals("Tom & Jerry_ home 10.5 -20.25", text(back.get(0)));
        assertEquals("Alpha -33.75 151.5", text(back.get(1)));
    }

    @Test
    public void txtLineWithoutThreeFieldsRejectsTheFile() {
        LocationConverter txt = LocationConverterFactory.getConverter(FileFormatType.TXT);
        // The first input has a two-field second line and the second input a four-field line; each
        // makes the whole parse throw ParsingException.
        for (String data : new String[]{"A,1,2\nB,3\n", "A,1,2,3"}) {
            assertThrows(ParsingException.class, () -> txt.parseData(data.getBytes()));
        }
    }

    @Test
    public void kmlAndGpxWriteEveryPlace() throws Exception {
        String kml = new String(LocationConverterFactory.getConverter(FileFormatType.KML).generateData(PLACES));
        // Splitting on a pattern and subtracting one counts its occurrences, since each tag is
        // followed by more text and no trailing empty piece is dropped.
        assertEquals(2, kml.split("<Placemark").length - 1);
        // The ampersand must be escaped as &amp; inside the XML name element.
        assertEquals(2, kml.split("<name>Tom &amp; Jerry, home</name>|<name>Alpha</name>").length - 1);
        // KML writes longitude first, then latitude, then an altitude of 0.
        assertEquals(2, kml.split("<coordinates>-20.25,10.5,0</coordinates>|<coordinates>151.5,-33.75,0<").length - 1);

        String gpx = new String(LocationConverterFactory.getConverter(FileFormatType.GPX).generateData(PLACES));
        assertEquals(2, gpx.split("<wpt ").length - 1);
        // GPX writes latitude and longitude as attributes with six decimals, for example -20.25
        // becomes -20.250000.
        assertEquals(2, gpx.split("<wpt lat=\"10.500000\" lon=\"-20.250000\">|<wpt lat=\"-33.750000\" lon=\"151.500000\">").length - 1);
        assertEquals(2, gpx.split("<name>Tom &amp; Jerry, home</name>|<name>Alpha</name>").length - 1);
        // Only the first place has a creation date, so exactly one UTC time element appears.
        assertEquals(1, gpx.split("<time>2017-07-14T02:40:00Z</time>").length - 1);
    }

    private static LocationInfo place(String name, String latitude, String longitude, Float accuracy, Date date) {
        LocationInfo info = new LocationInfo();
        info.setName(name);
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        info.setAccuracy(accuracy);
        info.setCreationDate(date);
        return info;
    }

    private static String text(LocationInfo info) {
        return info.getName() + " " + info.getLatitude() + " " + info.getLongitude();
    }
}
