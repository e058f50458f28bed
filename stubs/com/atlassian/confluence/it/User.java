// Stand-in for Confluence's integration test user: a name and a password.
package com.atlassian.confluence.it;

public class User
{
    public static final User ADMIN = new User("admin", "admin");

    private final String name;
    private final String password;

    public User(String name, String password)
    {
        this.name = name;
        this.password = password;
    }

    public String getName()
    {
        return name;
    }

    public String getPassword()
    {
        return password;
    }
}
