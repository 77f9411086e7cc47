/**
 * A row of the items table.
 */
final class Item
{
  String name;
  int category;
  int subType;
  short grade;
  int randomGrade;
  int price;
}
