/*
 * Checks FilterFactory.createFilter with the application context. Indices 0 to 14 must each give a
 * filter of a distinct class, and indices 15 to 17 must give null.
 */
package app.forest.photocollagepipcascadeeffecteditor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.forest.photocollagepipcascadeeffecteditor.effect.filter.EffectFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void eachPresetHasAFilterOfItsOwnAndThePastTheEndSlotsNone() {
        Set<Class<?>> kinds = new HashSet<>();
        for (int index = 0; index <= 14; index++) {
            EffectFilter filter = FilterFactory.createFilter(RuntimeEnvironment.getApplication(), index);
            // A null here would throw and fail the test, so every preset index must produce a
            // filter.
            kinds.add(filter.getClass());
        }
        assertEquals(15, kinds.size());
        for (int index = 15; index <= 17; index++) {
            assertNull(FilterFactory.createFilter(RuntimeEnvironment.getApplication(), index));
        }
    }
}
