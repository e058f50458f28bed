// Stand-in for the browser test framework: where a tested product runs by default.
package com.atlassian.pageobjects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Defaults
{
    String instanceId();

    String contextPath();

    int httpPort();
}
