/*
 * Declares an empty interface; ralnevo_Admob keeps one in testSuite and only checks it for null.
 */
package org.ralnevo.lib.admob;

public interface IAdmobTestSuite {
}
