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
  // Attack for a weapon, defence for other equipment, the HP or MP a potion restores.
  int power;
}
