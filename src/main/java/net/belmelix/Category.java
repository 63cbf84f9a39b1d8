/*
 * A plain pair of a category's display name and its numeric id.
 */
package net.belmelix;

final class Category
{
  String categoryName;
  int categoryId;
}
