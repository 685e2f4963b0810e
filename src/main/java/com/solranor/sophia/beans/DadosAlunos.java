/*
 * Holds one student's data as plain fields, each with a getter and setter and no other logic;
 * DadosLogin keeps a list of these in its Alunos field. Nothing is validated, defaulted or
 * converted, so a field that was never set reads as null.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosAlunos {

    private String CodigoInterno;
    private String TipoUsuario;
    private String Nome;
    private String Genero;
    /**
     * Stored and returned as the same list reference, with no copy on either side, so a caller
     * that changes the list from getRecursos changes this object's list too.
     */
    private ArrayList<String> Recursos;

    private String ResponsavelFinanceiro;
    private String ResponsavelPedagogico;

    /**
     * Etapa, Courses, Periods and Campus are single strings, not lists, and this class neither
     * splits nor parses them.
     */
    private String Etapa;
    private String Courses;
    private String Periods;
    private String Campus;

    public String getCodigoInterno() {
        return CodigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        CodigoInterno = codigoInterno;
    }

    public String getTipoUsuario() {
        return TipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        TipoUsuario = tipoUsuario;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getGenero() {
        return Genero;
    }

    public void setGenero(String genero) {
        Genero = genero;
    }

    public ArrayList<String> getRecursos() {
        return Recursos;
    }

    public void setRecursos(ArrayList<String> recursos) {
        Recursos = recursos;
    }

    public String getResponsavelFinanceiro() {
        return ResponsavelFinanceiro;
    }

    public void setResponsavelFinanceiro(String responsavelFinanceiro) {
        ResponsavelFinanceiro = responsavelFinanceiro;
    }

    public String getResponsavelPedagogico() {
        return ResponsavelPedagogico;
    }

    public void setResponsavelPedagogico(String responsavelPedagogico) {
        ResponsavelPedagogico = responsavelPedagogico;
    }

    public String getEtapa() {
        return Etapa;
    }

    public void setEtapa(String etapa) {
        Etapa = etapa;
    }

    public String getCourses() {
        return Courses;
    }

    public void setCourses(String courses) {
        Courses = courses;
    }

    public String getPeriods() {
        return Periods;
    }

    public void setPeriods(String periods) {
        Periods = periods;
    }

    public String getCampus() {
        return Campus;
    }

    public void setCampus(String campus) {
        Campus = campus;
    }
}
