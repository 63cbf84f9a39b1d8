/*
 * Plain record of one city's numeric id and display name, held in MerchantStore.cities and read by
 * the city picker.
 */
package net.belmelix;

final class City {
    int id;
    String name;
}
