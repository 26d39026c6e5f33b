// Stand-in source template of the SDK (see README: stubs/).
using System.Reflection;

[assembly: AssemblyTitle("$safeprojectname$")]
[assembly: AssemblyProduct("$ext_projectname$")]
