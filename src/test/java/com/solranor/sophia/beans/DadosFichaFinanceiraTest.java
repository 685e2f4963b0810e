/*
 * Checks how DadosFichaFinanceira turns an entry parsed by Gson into display values once
 * carregarInfo has run. Amounts come out in Brazilian currency form, and dates are read from the
 * "/Date(millis-offset)/" strings and shown as day/month/year. A scheduling date only counts as a
 * schedule when it is late enough. Every test builds its entry through loaded, so parsing and
 * carregarInfo always run in that order before any getter is read.
 */
package com.solranor.sophia.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DadosFichaFinanceiraTest {

    /** An entry as the web service sends it, after carregarInfo. Dates are at noon UTC, so the day is the same in any zone. */
    private static DadosFichaFinanceira loaded(String json) {
        DadosFichaFinanceira ficha = new Gson().fromJson(json, DadosFichaFinanceira.class);
        // The getters return fields that carregarInfo fills, so it has to run before any of the
        // assertions below.
        ficha.carregarInfo(RuntimeEnvironment.getApplication());
        return ficha;
    }

    @Test
    public void amountsGetBrazilianSeparatorsAndAtLeastOneIntegerDigit() {
        // For 1234.5 the dot groups the thousands and the comma sets off exactly two decimals.
        assertEquals("R$ 1.234,50", loaded("{ValorPrevisto: '1234.5', ValorPago: '1234.5'}").getValorPago());
        assertEquals("R$ 0,50", loaded("{ValorPrevisto: '0.5'}").getValorPrevisto());
        DadosFichaFinanceira unpaid = loaded("{ValorPrevisto: '0'}");
        assertEquals("R$ 0,00", unpaid.getValorPrevisto());
        // A "0" ValorPrevisto still formats as a zero amount. A ValorPago that is absent leaves
        // the paid string null, not a zero amount.
        assertNull(unpaid.getValorPago());
    }

    @Test
    public void datesReadTheMillisOfDateStringsAndShowDayMonthYear() {
        DadosFichaFinanceira ficha = loaded("{DataVcto: '/Date(1762516800000-0300)/', DataPagamento: '/Date(1514894400000-0300)/'}");
        // The Date object keeps the millis exactly as written, so the trailing -0300 does not
        // shift the instant.
        assertEquals(1762516800000L, ficha.getDtVencimento().getTime());
        assertEquals("07/11/2025", ficha.getDtVencimentoStr());
        assertEquals("02/01/2018", ficha.getDtPagamentoStr());
        // An entry with no DataVcto gets a null date string instead of a formatted one.
        assertNull(loaded("{}").getDtVencimentoStr());
    }

    @Test
    public void onlyASchedulingDateFrom2018OnIsASchedule() {
        DadosFichaFinanceira scheduled = loaded("{DataAgendamento: '/Date(1514894400000-0300)/'}");
        assertTrue(scheduled.getSchedule());
        assertEquals("02/01/2018", scheduled.getDtScheduleStr());
        // An earlier millis value in the same field gives false, so the flag depends on the date's
        // value and not just on the field being present.
        assertFalse(loaded("{DataAgendamento: '/Date(1514635200000-0300)/'}").getSchedule());
        DadosFichaFinanceira none = loaded("{}");
        assertFalse(none.getSchedule());
        // With no DataAgendamento the flag is false and the date stays null.
        assertNull(none.getDtSchedule());
    }
}
