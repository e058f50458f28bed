// Stand-in for the browser test framework: a page binder over Guice. A page object gets its
// @Inject members, then its @WaitUntil methods are run.
package com.atlassian.pageobjects.binder;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.Tester;
import com.google.common.base.Throwables;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InjectPageBinder implements PageBinder
{
    private final ProductInstance productInstance;
    private final Tester tester;
    private final List<Module> modules;
    private final Map<Class<?>, Class<?>> overrides = new HashMap<Class<?>, Class<?>>();
    private Injector injector;

    public InjectPageBinder(ProductInstance productInstance, Tester tester, Module... modules)
    {
        this.productInstance = productInstance;
        this.tester = tester;
        this.modules = new ArrayList<Module>(Arrays.asList(modules));
    }

    private synchronized Injector injector()
    {
        if (injector == null)
        {
            modules.add(new AbstractModule()
            {
                @Override
                protected void configure()
                {
                    bind(PageBinder.class).toInstance(InjectPageBinder.this);
                    bind(ProductInstance.class).toInstance(productInstance);
                    bind(Tester.class).toInstance(tester);
                }
            });
            injector = Guice.createInjector(modules);
        }
        return injector;
    }

    @Override
    public <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args)
    {
        P page = instantiate(pageClass, args);
        tester.gotoUrl(productInstance.getBaseUrl() + page.getUrl());
        return waitFor(page);
    }

    @Override
    public <P> P bind(Class<P> pageClass, Object... args)
    {
        return waitFor(instantiate(pageClass, args));
    }

    @Override
    public <P> void override(Class<P> oldClass, Class<? extends P> newClass)
    {
        overrides.put(oldClass, newClass);
    }

    private <P> P instantiate(Class<P> pageClass, Object[] args)
    {
        Class<?> target = overrides.containsKey(pageClass) ? overrides.get(pageClass) : pageClass;
        for (Constructor<?> constructor : target.getDeclaredConstructors())
        {
            if (constructor.getParameterCount() != args.length)
            {
                continue;
            }
            try
            {
                constructor.setAccessible(true);
                P page = pageClass.cast(constructor.newInstance(args));
                injector().injectMembers(page);
                return page;
            }
            catch (IllegalArgumentException e)
            {
                // the arguments fit another constructor
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("Cannot bind " + target, e);
            }
        }
        throw new IllegalArgumentException("No constructor of " + target + " takes " + Arrays.toString(args));
    }

    private <P> P waitFor(P page)
    {
        // Only methods marked @WaitUntil run here, walking from the page's own class up through
        // its superclasses; the framework's binder also runs @Init methods before them and
        // @ValidateState methods after them, which this stub never does.
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass())
        {
            for (Method method : c.getDeclaredMethods())
            {
                if (method.isAnnotationPresent(WaitUntil.class))
                {
                    try
                    {
                        method.setAccessible(true);
                        method.invoke(page);
                    }
                    catch (InvocationTargetException e)
                    {
                        Throwables.throwIfUnchecked(e.getCause());
                        throw new IllegalStateException(e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return page;
    }
}
