/**
 * One step of the running event's script: a row of ScriptData.table.
 */
final class ScriptStep
{
  short type;
  short arg1;
  short arg2;
  short arg3;
  short flag;
  short targetKind;
  short flag2;
  short count;
  short index;
  int kind;
}
