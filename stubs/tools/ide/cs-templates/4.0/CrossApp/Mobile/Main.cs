// Stand-in source template of the SDK (see README: stubs/).
using $ext_lib_prjName$;

namespace $safeprojectname$
{
    class Program
    {
        static void Main(string[] args)
        {
            $loadapplication_code$
        }
    }
}
