/*
 * Constants shared by the suites and by the client code that seeds notifications: five users and
 * three pages with fixed ids, each page with an empty third argument.
 */
package it.com.tormevex.mywork;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.User;

/**
 * The users and pages that seeded notifications name.
 */
public class TestData
{
    public static final User USER = new User("User", "user");
    public static final User CHARLES = new User("Charles", "charles");
    public static final User PEGGY = new User("Peggy", "peggy");
    public static final User SHIHAB = new User("Shihab", "shihab");
    public static final User NALI = new User("Nabeelah", "nabeelah");

    /**
     * Tests compare titles against these; the second page notification's item title must equal
     * WELCOME's title.
     */
    public static final Page WELCOME = new Page(65537, "Welcome page", "");
    public static final Page PAGE_2 = new Page(65538, "Page the Second", "");
    public static final Page PAGE_3 = new Page(65539, "Page III: This time it's personal", "");
}
