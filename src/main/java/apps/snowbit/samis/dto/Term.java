/*
 * Holds a school term as a term number and a year, with a display name in the form year/term, such
 * as "2021/2".
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.utils.Functions;

public class Term {
    private int term;
    private int year;
    private String termName;

    /**
     * Parses "2021/2" into year 2021 and term 2. A name without a slash falls back to term 1 of
     * 2020 but keeps the given name, and any parts after the second are ignored.
     */
    public Term(String name) {
        termName = name;
        String[] tokens = name.split("/");
        if (tokens.length < 2) {
            term = 1;
            year = 2020;
        } else {
            term = Functions.StringToInt(name.split("/")[1]);
            year = Functions.StringToInt(name.split("/")[0]);
        }
    }

    public Term(int term, int year, String termName) {
        this.term = term;
        this.year = year;
        this.termName = termName;
    }

    /**
     * Term.of(2, 2021) builds the name "2021/2".
     */
    public static Term of(int term, int year) {
        return new Term(term, year, year + "/" + term);
    }

    /**
     * Unlike the string constructor, this returns null unless the name splits into exactly two
     * parts, so "2021" and "2021/2/1" both give null.
     */
    public static Term of(String termName) {
        String[] tokens = termName.split("/");
        return tokens.length == 2 ? new Term(Functions.StringToInt(tokens[1]), Functions.StringToInt(tokens[0]), termName) : null;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }
}
