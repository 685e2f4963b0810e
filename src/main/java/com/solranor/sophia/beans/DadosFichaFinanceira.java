/*
 * Holds one financial entry as received and turns it into display values in carregarInfo. That
 * call rewrites ValorPrevisto and ValorPago in place as "R$ " currency text. It parses each
 * non-null serialized date into a Date plus a dd/MM/yyyy string, and sets isSchedule by comparing
 * the schedule date with a fixed limit. It also clears codigoBarra. Because the amounts are
 * overwritten, a second call would hand "R$ ..." to Float.parseFloat and throw, so it must run
 * only once per object.
 */
package com.solranor.sophia.beans;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DadosFichaFinanceira {
    private int IdTitulo;
    private String DataVcto;
    private String Descricao;
    private String ValorPrevisto;
    private boolean Pago;
    private String DataPagamento;
    private String ValorPago;
    private String ResponsavelFinanceiro;
    private Date dtVencimento;
    private String dtVencimentoStr;
    private Date dtPagamento;
    private String dtPagamentoStr;
    private String codigoBarra;
    /**
     * DataAgendamento has no setter or getter here, and dtSchedule, dtScheduleStr and isSchedule
     * have getters only; carregarInfo is the only method shown that sets those three.
     */
    private String DataAgendamento;
    private Date dtSchedule;
    private String dtScheduleStr;
    /**
     * A Boolean object, so getSchedule returns null until carregarInfo runs; after that call it is
     * always true or false.
     */
    private Boolean isSchedule;

    public int getIdTitulo() {
        return IdTitulo;
    }

    public void setIdTitulo(int idTitulo) {
        IdTitulo = idTitulo;
    }

    public String getDataVcto() {
        return DataVcto;
    }

    public void setDataVcto(String dataVcto) {
        DataVcto = dataVcto;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getValorPrevisto() {
        return ValorPrevisto;
    }

    public void setValorPrevisto(String valorPrevisto) {
        ValorPrevisto = valorPrevisto;
    }

    public boolean isPago() {
        return Pago;
    }

    public void setPago(boolean pago) {
        Pago = pago;
    }

    public String getDataPagamento() {
        return DataPagamento;
    }

    public void setDataPagamento(String dataPagamento) {
        DataPagamento = dataPagamento;
    }

    public String getValorPago() {
        return ValorPago;
    }

    public void setValorPago(String valorPago) {
        ValorPago = valorPago;
    }

    public String getResponsavelFinanceiro() {
        return ResponsavelFinanceiro;
    }

    public void setResponsavelFinanceiro(String responsavelFinanceiro) {
        ResponsavelFinanceiro = responsavelFinanceiro;
    }

    public Date getDtVencimento() {
        return dtVencimento;
    }

    public void setDtVencimento(Date dtVencimento) {
        this.dtVencimento = dtVencimento;
    }

    public String getDtVencimentoStr() {
        return dtVencimentoStr;
    }

    public void setDtVencimentoStr(String dtVencimentoStr) {
        this.dtVencimentoStr = dtVencimentoStr;
    }

    public Date getDtPagamento() {
        return dtPagamento;
    }

    public void setDtPagamento(Date dtPagamento) {
        this.dtPagamento = dtPagamento;
    }

    public String getDtPagamentoStr() {
        return dtPagamentoStr;
    }

    public void setDtPagamentoStr(String dtPagamentoStr) {
        this.dtPagamentoStr = dtPagamentoStr;
    }

    public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

    public Date getDtSchedule() {
        return dtSchedule;
    }

    public String getDtScheduleStr() {
        return dtScheduleStr;
    }

    public Boolean getSchedule() {
        return isSchedule;
    }

    public void carregarInfo (Context context) {
        // Amounts are parsed with a dot decimal and printed with Brazilian separators. "1234.5"
        // gives "R$ 1.234,50", and "0.5" gives "R$ 0,50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols sfs = new DecimalFormatSymbols(new Locale("PT","BR"));
        // Both separators are set explicitly, so the output does not depend on what the pt-BR
        // symbols supply.
        sfs.setDecimalSeparator(',');
        sfs.setGroupingSeparator('.');

        df.setDecimalFormatSymbols(sfs);

        if (ValorPrevisto != null) {
            ValorPrevisto = "R$ " + df.format(Float.parseFloat(ValorPrevisto));
        }

        if (ValorPago != null) {
            ValorPago= "R$ " + df.format(Float.parseFloat(ValorPago));
        }

        // Formats in the device's default time zone, because convertDate has already discarded the
        // offset carried in the serialized value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        if (DataVcto != null) {
            dtVencimento = convertDate(DataVcto);
            dtVencimentoStr = simpleDateFormat.format(dtVencimento);
        }

        if (DataPagamento != null) {
            dtPagamento = convertDate(DataPagamento);
            dtPagamentoStr = simpleDateFormat.format(dtPagamento);
        }

        // Without a schedule date, dtSchedule and dtScheduleStr stay null and isSchedule becomes
        // false.
        if (DataAgendamento != null) {
            dtSchedule = convertDate(DataAgendamento);
            dtScheduleStr = simpleDateFormat.format(dtSchedule);
            SimpleDateFormat simpleDateFormatSchedule = new SimpleDateFormat("dd/MM/yyyy");
            long dataLimite;

            // The limit is the start of that day in the default time zone. If parsing threw, the
            // current moment would serve as the limit instead.
            try {
                Date date = simpleDateFormatSchedule.parse("01/01/2018");
                dataLimite = date.getTime();
            }
            catch (ParseException e) {
                e.printStackTrace();
                Date date = new Date();
                dataLimite = date.getTime();
            }

            // A schedule date equal to the limit counts as scheduled, while one a millisecond
            // earlier does not.
            if (dataLimite <= dtSchedule.getTime()) {
                isSchedule = true;
            }
            else {
                isSchedule = false;
            }
        }
        else { isSchedule = false; }

        // Runs on every call, so any value set through setCodigoBarra beforehand is replaced with
        // an empty string.
        codigoBarra = "";
    }

    // Converte "/Date(millis-zzzz)/" em Date
    private Date convertDate (String _date) {
        int indexAux = _date.indexOf("(");
        // Drops the five characters before ")", which are the sign and four offset digits.
        // "/Date(1000-0300)/" gives substring(6, 10), which is "1000". A value without that suffix
        // either loses digits or throws.
        int indexFimAux = (_date.indexOf(")") - 5);
        String oldDate = _date.substring(indexAux+1, indexFimAux);

        long epochTime = Long.valueOf(oldDate);

        return new Date(epochTime);
    }
}
